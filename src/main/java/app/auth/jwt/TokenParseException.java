/*
 * Unchecked exception for bad token input; both constructors are package-private.
 */
package app.auth.jwt;

public class TokenParseException extends RuntimeException {
    TokenParseException(String message) {
        super(message);
    }

    TokenParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
