package uk.co.cytarix.android.utilclasses;

/**
 * Visitor pattern to implement querying of java object graphs
 *
 * The interface defines a method, visit, that will be invoked by the implementing Visitable's method
 *
 * Usage:
 *
 * implement Visitable by having your class provide a single method that invokes visit(this) on the visitor argument
 *
 * implement Visitor with visit(Visitable visitable), and getResults() returning the data obtained during the visit process
 *
 * In any method that does query the object graph, create an instance of Visitor and your Visitable object and invoke the visit method passing in your
 * Visitable - then obtain the result with getResults()
 *
 * @param <V> type of the visit results
 */
public interface Visitable<V> {
    /**
     * Implementations pass this to validator.visit, which gathers data that getResults returns.
     */
    public void accept(Visitor<V> validator);

}
