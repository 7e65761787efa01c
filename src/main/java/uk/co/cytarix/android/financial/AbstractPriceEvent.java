/*
 * Empty base class shared by the price event types; it holds no state.
 */
package uk.co.cytarix.android.financial;

public abstract class AbstractPriceEvent  {}
