/*
 * Stand-in for the platform's circuit breaker: holds one place among the open breakers of its
 * name until it is closed.
 */
package kd.bos.mservice.spi.circuitbreaker;

import java.util.concurrent.atomic.AtomicInteger;

public class Circuitbreaker implements AutoCloseable {
    private final AtomicInteger open;

    public Circuitbreaker(AtomicInteger open) {
        this.open = open;
    }

    @Override
    public void close() {
        open.decrementAndGet();
    }
}
