package files;

/**
 * Makes names from the server safe to use as file names.
 */
public class FileNameUtils {

    /**
     * Replaces each character a file system may refuse (path separators, control characters and
     * \ : * ? " < > |) with an underscore. Other text, spaces included, is kept.
     */
    public static String sanitize(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }
}
