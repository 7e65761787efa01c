package uk.co.cytarix.android.utilclasses;

import java.util.List;

/**
 * Visitor pattern to implement querying of java object graphs
 * <p/>
 * The interface defines a method, visit, that will be invoked by the implementing Visitable's method
 * <p/>
 * Usage:
 * <p/>
 * implement Visitable by having your class provide a single method that invokes visit(this) on the visitor argument
 * <p/>
 * implement Visitor with visit(Visitable visitable), and getResults() returning the data obtained during the visit process
 * <p/>
 * In any method that does query the object graph, create an instance of Visitor and your Visitable object and invoke the visit method passing in your
 * Visitable - then obtain the result with getResults()
 */
public interface Visitor<V> {
    public void visit(Visitable<V> visitable);

    /**
     * Returns the data gathered during visit calls, as a list of the result type.
     */
    public List<V> getResults();
}
