package uk.co.cytarix.android.exceptions;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface MiderelExceptionInterface {
	/**
	 * Reports an exception.
	 * @param e the exception to report
	 */
	void reportException(Exception e);
}
