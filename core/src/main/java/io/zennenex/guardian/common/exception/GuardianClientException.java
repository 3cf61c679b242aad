/*
 * Checked exception that puts the numeric code at the front of every message and keeps that code
 * so callers can branch on it through getErrorCode.
 */
package io.zennenex.guardian.common.exception;

/**
 * A failed client call, with a code: a client error such as 61000 (no server answered), an HTTP
 * status, or the returnCode of the server's error body.
 */
public class GuardianClientException extends GuardianException {

    private final int errorCode;

    public GuardianClientException(int errorCode) {
        super("Guardian client error " + errorCode);
        this.errorCode = errorCode;
    }

    /**
     * For example, code 404 with the message "not found" reads "Guardian client error 404: not
     * found".
     */
    public GuardianClientException(int errorCode, String message) {
        super("Guardian client error " + errorCode + ": " + message);
        this.errorCode = errorCode;
    }

    /**
     * The cause's toString goes into the message, and a null cause prints as "null".
     */
    public GuardianClientException(int errorCode, Throwable cause) {
        super("Guardian client error " + errorCode + ": " + cause, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
