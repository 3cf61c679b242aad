/*
 * Checked base for Guardian failures, with a message and an optional cause, which callers must
 * catch or declare.
 */
package io.zennenex.guardian.common.exception;

public class GuardianException extends Exception {

    public GuardianException(String message) {
        super(message);
    }

    public GuardianException(String message, Throwable cause) {
        super(message, cause);
    }
}
