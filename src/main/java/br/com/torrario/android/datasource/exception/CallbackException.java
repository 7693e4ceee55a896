/*
 * Checked exception that carries an ExceptionCode next to its message, so a callback can branch on
 * the code instead of parsing text. Nothing checks the code, so null is kept as given.
 */
package br.com.torrario.android.datasource.exception;

/**
 * The error handed to a callback, with its code.
 */
public class CallbackException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ExceptionCode code;

	public CallbackException(ExceptionCode code, String message) {
		super(message);
		this.code = code;
	}

	public ExceptionCode getCode() {
		return code;
	}
}
