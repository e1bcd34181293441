/*
 * Checked exception that CustomUIManager throws to wrap I/O and JSON failures while writing the
 * custom UI file.
 */
package uk.co.obsania.solacelivetracking.customUI;

public class CustomUIException extends Exception {

    public CustomUIException() {
    }

    public CustomUIException(String message) {
        super(message);
    }

    public CustomUIException(String message, Throwable cause) {
        super(message, cause);
    }

    public CustomUIException(Throwable cause) {
        super(cause);
    }
}
