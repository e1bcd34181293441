package uk.co.obsania.solacelivetracking.file.bitmap;

/**
 * A bitmap cache could not prepare its directory. Unchecked, because it is thrown from the
 * managers' constructors.
 */
public class FileManagerException extends RuntimeException {

    public FileManagerException(String message) {
        super(message);
    }

    public FileManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
