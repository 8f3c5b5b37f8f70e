/*
 * Unchecked exception for application errors. Its four constructors pass message and cause
 * straight to RuntimeException.
 */
package eu.zenrelia.util;

public class ZenreLiaException extends RuntimeException {

	private static final long serialVersionUID = 5106409640319251160L;

	public ZenreLiaException() {
	}

	public ZenreLiaException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ZenreLiaException(String detailMessage) {
		super(detailMessage);
	}

	public ZenreLiaException(Throwable throwable) {
		super(throwable);
	}

}
