/*
 * Pairs a failure with a Reason constant that getReason hands back; IOUtils, for one, wraps the
 * IOException of a failed unpack or copy as the cause with DISK_WRITE_ERROR.
 */
package org.taltevik;

/**
 * Every failure of an import, with the reason the application maps to its messages. Unchecked, so
 * the importer's steps declare nothing.
 */
public class ImporterException extends RuntimeException {

    public enum Reason {
        UNKNOWN_TARGET_TYPE,
        MALFORMED_URL,
        PROTOCOL_NOT_DEFINED,
        XML_PARSING_ERROR,
        UNKNOWN_ENTITY_CLASS,
        CANNOT_CREATE_ENTITY,
        INTERRUPTED,
        NO_SPACE_AVAILABLE,
        INVALID_PATH,
        DISK_WRITE_ERROR,
        NO_CONNECTION_AVAILABLE,
        SOCKET_TIMEOUT_EXCEPTION,
        DOWNLOADING_ERROR,
        UNAUTHORIZED,
        UNAUTHORIZED_TOO_MANY_ATTEMPTS,
        PAYMENT_VALIDATION_FAILURE,
        APPLICATION_UPDATE_AVAILABLE,
        SOURCE_DELETED,
        NOT_ACCEPTABLE,
        CONFLICT,
        BUSY,
        GENERAL_SERVER_ERROR
    }

    private final Reason reason;

    public ImporterException(Reason reason) {
        // With no message given, the message is the constant's own name, so new
        // ImporterException(Reason.BUSY).getMessage() is "BUSY".
        this(reason, reason.name());
    }

    public ImporterException(Reason reason, String message) {
        super(message);
        this.reason = reason;
    }

    /**
     * Keeps the lower-level exception as the cause while the reason stays the value callers test.
     */
    public ImporterException(Reason reason, String message, Throwable cause) {
        super(message, cause);
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
