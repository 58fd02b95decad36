/*
 * Hands out the open API's data services.
 */
package kd.bos.openapi.common.spi;

/**
 * Both services are created once, when the class loads, so every caller gets the same shared
 * instances; neither getter ever returns null.
 */
public class OpenApiDataServiceFactory {
    private static final OpenApiDataService DATA_SERVICE = new OpenApiDataService();
    private static final OpenApiV3Service V3_SERVICE = new OpenApiV3Service();

    public static OpenApiDataService getOpenApiDataService() {
        return DATA_SERVICE;
    }

    public static OpenApiV3Service getOpenApiV3Service() {
        return V3_SERVICE;
    }
}
