/*
 * The open API's system parameters, read from the JVM system properties.
 */
package kd.bos.openapi.common.spi;

public class OpenApiDataService {

    public String getSysParameter(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }
}
