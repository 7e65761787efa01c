/*
 * Declares an empty public class with no fields or methods.
 */
package uk.co.cytarix.utils.GUIUtils;

public class AlertBox {
}
