// Stand-in for the platform's ResManager: returns the given text, filled with String.format when args are given.
package kd.bos.dataentity.resource;

public class ResManager {

    /** The id and project name the resource; the stand-in has one language, so the text itself is returned. */
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return String.format(text, args);
    }
}
