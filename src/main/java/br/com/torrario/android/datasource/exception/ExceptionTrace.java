/*
 * Holds the class name, method name and message of an error, and joins them into one readable line
 * in toString.
 */
package br.com.torrario.android.datasource.exception;

public class ExceptionTrace {
	private String klass;
	private String method;
	private String message;
	
	/**
	 * Construtor para configuração do trace.
	 * @param klass
	 * @param method
	 * @param message
	 */
	public ExceptionTrace(String klass, String method, String message) {
		this.klass = klass;
		this.method = method;
		this.message = message;
	}
	
	/**
	 * Formata a mensagem com o trace da exception.
	 */
	@Override
	public String toString() {
		// A null field prints as the text null, because string concatenation converts it that way.
		String result = "Error on class: " + this.klass 
				+ " in method: " + this.method 
				+ " with the message: " + this.message;
		return result;
	}
	
}
