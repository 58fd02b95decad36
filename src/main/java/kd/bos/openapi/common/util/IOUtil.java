/*
 * Closing helpers.
 */
package kd.bos.openapi.common.util;

/**
 * Closes a non-null resource and swallows any Exception from close; an Error still propagates.
 */
public class IOUtil {

    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // closing is best effort
            }
        }
    }
}
