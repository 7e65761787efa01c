/*
 * Accepts a Validator, which visits this object and records the outcome.
 */
package uk.co.cytarix.android.utilclasses;

public interface Validatable<T> {
	public void accept(Validator<T> validator);

}
