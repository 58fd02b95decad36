/*
 * Stand-in for the platform's data conversions.
 */
package kd.bos.isc.util.dt;

import org.apache.commons.lang3.math.NumberUtils;

public class D {

    public static String s(Object value) {
        return value == null ? null : value.toString();
    }

    /** The value as a number; 0 for a value that is no number. */
    public static int i(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : NumberUtils.toInt(s(value));
    }
}
