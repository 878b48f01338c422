// Stand-in for the Ada framework ORM (com.rennera.ada): the error its operations throw.
package com.rennera.ada.exceptions;

public class AdaFrameworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public AdaFrameworkException(String message) {
		super(message);
	}

	public AdaFrameworkException(Throwable cause) {
		super(cause);
	}
}
