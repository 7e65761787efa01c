/*
 * Declares an item with a description and a whole-number quantity that can be validated.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import java.math.BigInteger;

import uk.co.cytarix.android.utilclasses.Validatable;

public interface Material extends Validatable<Material> {

	String getDescription();

	BigInteger getQty();
}
