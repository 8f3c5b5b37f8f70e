/*
 * Carries an Error along with the usual message and cause. The constructor is private, so callers
 * build it only through the three of() factories. Code that catches it reads getErrorCode to
 * choose what to show.
 */
package eu.zenrelia.billing;

import eu.zenrelia.Error;

/**
 * A failed purchase, download or billing call, with the error shown to the user.
 */
public class PurchaseException extends Exception {

    private final Error errorCode;

    private PurchaseException(Error errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public static PurchaseException of(Error errorCode) {
        // Without a message, the enum constant's name serves as one.
        return new PurchaseException(errorCode, errorCode.name(), null);
    }

    public static PurchaseException of(Error errorCode, String message) {
        return new PurchaseException(errorCode, message, null);
    }

    public static PurchaseException of(Error errorCode, Throwable cause, String message) {
        return new PurchaseException(errorCode, message, cause);
    }

    public Error getErrorCode() {
        return errorCode;
    }
}
