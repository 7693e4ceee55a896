/*
 * Checked exception for the data-source layer, so callers must catch or declare it. Each
 * constructor passes its arguments straight to the matching Exception constructor, so message and
 * cause behave exactly as they do in Exception.
 */
package br.com.torrario.android.datasource.exception;

public class DataSourceApiException extends Exception {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Construtor padrao
	 */
	public DataSourceApiException() {
		super();
	}

	/**
	 * Construtor que recebe uma mensagem
	 * @param message
	 */
	public DataSourceApiException(String message) {
        super(message);
    }
	
	/**
	 * Construtor que recebe uma mensagem e uma Exception
	 * @param message
	 * @param cause
	 */
    public DataSourceApiException(String message, Throwable cause) {
        super(message, cause);
    }
    
    /**
     * Construtor que recebe uma Exception
     * @param cause
     */
    public DataSourceApiException(Throwable cause) {
        super(cause);
    }
	
}
