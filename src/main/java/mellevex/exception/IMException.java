/*
 * Checked exception with only a message, e.g. a missing macro property.
 */
package mellevex.exception;

public class IMException extends Exception {
    public IMException(String message) {
        super(message);
    }
}
