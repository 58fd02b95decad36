/*
 * Stand-in for the platform's resource texts: gives the text it is given, untranslated.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
