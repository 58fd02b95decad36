/*
 * The HTTP methods that the gateway dispatches; get finds one by its request name.
 */
package kd.bos.open.v3.common.http;

public enum HttpMethod {
    GET, POST, PUT, DELETE, PATCH, HEAD, OPTIONS, TRACE;

    public static HttpMethod get(String name) {
        return valueOf(name.toUpperCase());
    }
}
