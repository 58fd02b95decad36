/*
 * Hands out the services of this application by name; the dispatch call finds it by its package.
 */
package kd.bos.openapi.servicehelper;

import kd.bos.open.v3.core.service.RestApiService;

public class ServiceFactory {
    private static final RestApiService REST_API_SERVICE = new RestApiService();

    public static Object getService(String serviceName) {
        if ("RestApiService".equals(serviceName)) {
            return REST_API_SERVICE;
        }
        throw new IllegalArgumentException("No service named " + serviceName);
    }
}
