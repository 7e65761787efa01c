package uk.co.cytarix.android.utilclasses;

/**
 * Visitor pattern to implement validation of java object graphs
 * 
 * The interface defines a method, validate, that will be invoked by the implementing Validatable's method
 * 
 * Usage:
 * 
 * implement Validatable by having your class provide a single method that invokes validate(this) on the visitor argument
 * 
 * implement Validator with validate(Validatable validatable), getResult() and constructor(s) that include your special validation requirements.
 * 
 * In any method that does validation, create an instance of Validator and your Validatable object and invoke the validate method passing in your
 * Validatable - then obtain the result with getResult()
 * 
 * @param <T> the object type visited by this validator 
 */
public interface Validator<T> {
	/**
	 * Called back from Validatable.accept with the object being checked; findings go into the
	 * result from getResult.
	 */
	public void validate(Validatable<T> validatable);
	
	/**
	 * The combined outcome of every validate call made on this validator.
	 */
	public ValidationResult getResult();
}
