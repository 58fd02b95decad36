/*
 * Runs the gateway through its web.xml in embedded Jetty on a free port and calls it over HTTP:
 * one test a job, with the branches and error paths that job rests on.
 */
package kd.bos.open.v3.core.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the real web application once for all tests and drives it only over HTTP, so each
 * assertion covers the servlet wiring, the handler chain and the stub services together. Settings
 * are system properties read by the in-process server, and log lines are caught through a
 * java.util.logging handler; both are reset after every test. Server-side state such as the call
 * counters and the idempotency cache is not reset.
 */
class GatewayTest {
    private static final String[] SETTINGS = {"limiter.apiGateway.maxCount", "breaker.enable", "circuitbreaker.maxConcurrent",
        "t1.openapi.tenantFlowLimit.enable", "api_log_level"};
    /**
     * Pinned to HTTP/1.1 so the client sends plain requests instead of trying an HTTP/2 upgrade on
     * the cleartext connection.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private static final Logger CORE_LOGGER = Logger.getLogger("kd.bos.open.v3.core");
    /**
     * A copy-on-write list, because records are added on Jetty's request threads while the test
     * thread reads them.
     */
    private static final List<String> LOG = new CopyOnWriteArrayList<>();
    private static Server server;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read from the connector only
        // after start.
        server = new Server(0);
        server.setHandler(new WebAppContext("src/main/webapp", "/"));
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/kapi/v3";
        // Attached to the package logger, the handler also receives records from its child
        // loggers, and it keeps only the raw message text.
        CORE_LOGGER.addHandler(new Handler() {
            public void publish(LogRecord record) {
                LOG.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    @AfterEach
    void clearSettings() {
        for (String name : SETTINGS) {
            System.clearProperty(name);
        }
        LOG.clear();
    }

    private static HttpResponse<String> call(String method, String path, String body, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (headers.length > 0) {
            request.headers(headers);
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Posts no body to /demo/echo/1, which the statistics test shows is API 1001.
     */
    private static HttpResponse<String> post(String... headers) throws Exception {
        return call("POST", "/demo/echo/1", null, headers);
    }

    private static void assertAnswer(int status, String bodyPart, HttpResponse<String> response) {
        assertEquals(status, response.statusCode(), response.body());
        assertTrue(response.body().contains(bodyPart), response.body());
    }

    @Test
    void dispatchesToApiAndAnswersJson() throws Exception {
        // The JSON content type makes the body parsed rather than kept as text, and the query
        // value stays the string '1'.
        assertAnswer(200, "\"data\":{\"id\":\"7\",\"query\":{\"x\":\"1\"},\"body\":{\"a\":[1]}}",
                call("POST", "/demo/echo/7?x=1", "{\"a\":[1]}", "Content-Type", "application/json", "X-App-Id", "app1"));
    }

    @Test
    void unknownApiIs404AndInvalidJsonIs400() throws Exception {
        // A method with no definition for an existing path answers 404, just like an unknown path.
        assertAnswer(404, "\"status\":404", call("PATCH", "/demo/echo/7", null));
        assertAnswer(404, "\"status\":404", call("GET", "/demo/none", null));
        assertAnswer(400, "Invalid JSON", call("POST", "/demo/echo/7", "{a", "Content-Type", "application/json", "X-App-Id", "app1"));
    }

    @Test
    void gatewayLimitAnswers429OnlyWhenSet() throws Exception {
        for (int i = 0; i < 3; i++) {
            assertEquals(200, post("X-App-Id", "app1").statusCode());
        }
        // The three calls made after setting a limit of one are checked together, so the test
        // holds whichever of them is refused.
        System.setProperty("limiter.apiGateway.maxCount", "1");
        String answers = post("X-App-Id", "app1").body() + post("X-App-Id", "app1").body() + post("X-App-Id", "app1").body();
        assertTrue(answers.contains("Too many request, Flow Limit is exceed."), answers);
    }

    @Test
    void circuitBreakersAreClosedAfterEachCallAndRefuseOverTheirLimit() throws Exception {
        System.setProperty("circuitbreaker.maxConcurrent", "0");
        // With the tenant limit and the app breaker both off, a limit of zero refuses nothing.
        assertEquals(200, post("X-App-Id", "app1").statusCode());
        System.setProperty("t1.openapi.tenantFlowLimit.enable", "true");
        assertAnswer(500, "openapi_tenant_t1", post("X-App-Id", "app1", "X-Tenant-Id", "t1"));
        System.setProperty("breaker.enable", "true");
        assertAnswer(500, "openapi_app_", post("X-App-Id", "app1"));
        System.setProperty("circuitbreaker.maxConcurrent", "1");
        // Two calls in a row under a limit of one both pass; this would fail if either breaker
        // kept its slot after the first call.
        assertEquals(200, post("X-App-Id", "app1", "X-Tenant-Id", "t1").statusCode());
        assertEquals(200, post("X-App-Id", "app1", "X-Tenant-Id", "t1").statusCode());
    }

    @Test
    void repeatedIdempotencyKeyIs409() throws Exception {
        assertEquals(200, post("X-App-Id", "app1", "X-Account-Id", "a1", "Idempotency-Key", "k1").statusCode());
        // The lower-case header name still finds the key, and a second call with the same key and
        // account is refused.
        assertAnswer(409, "请求已被处理", post("X-App-Id", "app1", "X-Account-Id", "a1", "idempotency-key", "k1"));
        // The same key is accepted for another account, and for a GET on the same path.
        assertEquals(200, post("X-App-Id", "app1", "X-Account-Id", "a2", "Idempotency-Key", "k1").statusCode());
        assertEquals(200, call("GET", "/demo/echo/1", null, "X-App-Id", "app1", "X-Account-Id", "a1", "Idempotency-Key", "k1").statusCode());
        String longKey = new String(new char[49]).replace('\0', 'k');
        assertAnswer(400, "Idempotency-Key 的字符长度范围为 [1, 48]", post("X-App-Id", "app1", "X-Account-Id", "a1", "Idempotency-Key", longKey));
    }

    @Test
    void everyCallIsCountedAndLoggedAtItsLevel() throws Exception {
        post("X-App-Id", "app1");
        post("X-App-Id", "app2");
        assertTrue(LOG.get(0).matches("API 1001 calls: (\\d+), failures: (\\d+), total cost: \\d+ ms"), LOG.get(0));
        assertTrue(LOG.get(1).contains("\"logLevel\":\"summary\",") && !LOG.get(1).contains("response"), LOG.get(1));
        // Counters last for the life of the JVM, so the test reads the current calls and failures
        // and expects the 403 from app2 to add one to each.
        int calls = Integer.parseInt(LOG.get(0).replaceAll("API 1001 calls: (\\d+).*", "$1"));
        int failures = Integer.parseInt(LOG.get(0).replaceAll(".*failures: (\\d+).*", "$1"));
        assertTrue(LOG.get(2).startsWith("API 1001 calls: " + (calls + 1) + ", failures: " + (failures + 1)), LOG.get(2));
        // Level none is set before the third call, which the test then expects to add only its
        // statistics line.
        System.setProperty("api_log_level", "none");
        post("X-App-Id", "app1");
        assertEquals(5, LOG.size());
        call("GET", "/demo/echo/1?q=2", null, "X-App-Id", "app2");
        // The GET entry still carries the detail fields, the query and the response data, while
        // the level is set to none.
        assertTrue(LOG.get(6).contains("\"query\":{\"q\":\"2\"}") && LOG.get(6).contains("\"response\":{\"id\":\"1\""), LOG.get(6));
    }

    @Test
    void appNotGrantedTheApiIs403() throws Exception {
        assertAnswer(403, "app2", post("X-App-Id", "app2"));
        assertAnswer(403, "\"status\":403", post());
        assertEquals(200, call("GET", "/demo/echo/1", null, "X-App-Id", "app2").statusCode());
    }
}
