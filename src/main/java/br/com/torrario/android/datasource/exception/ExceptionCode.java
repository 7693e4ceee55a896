/*
 * Names two error kinds: an internal failure and no network available.
 */
package br.com.torrario.android.datasource.exception;

public enum ExceptionCode {
	
	INTERNAL_ERROR, 
	NETWORK_NOT_AVAILABLE
}
