/*
 * Stand-in for the platform's circuit breaker factory: at most circuitbreaker.maxConcurrent
 * breakers of one name are open at once (unset: no limit); begin past that throws.
 */
package kd.bos.mservice.circuitbreaker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.mservice.spi.circuitbreaker.Circuitbreaker;

public class CircuitbreakerFactory {
    private static final Map<String, AtomicInteger> OPEN = new ConcurrentHashMap<>();

    private String name;

    public static CircuitbreakerFactory get(String group, String type) {
        return new CircuitbreakerFactory();
    }

    public CircuitbreakerFactory withName(String name) {
        this.name = name;
        return this;
    }

    public Circuitbreaker begin() {
        AtomicInteger open = OPEN.computeIfAbsent(name, n -> new AtomicInteger());
        Integer maxConcurrent = Integer.getInteger("circuitbreaker.maxConcurrent");
        if (open.incrementAndGet() > (maxConcurrent == null ? Integer.MAX_VALUE : maxConcurrent)) {
            open.decrementAndGet();
            throw new IllegalStateException("Circuit breaker " + name + " refused the call: more than " + maxConcurrent + " at once.");
        }
        return new Circuitbreaker(open);
    }
}
