/*
 * Three constants in declared order MINIMUM, MEDIUM, MAXIMUM, carrying no data.
 */
package uk.co.cytarix.android.enums;

public enum ChangePassword
{
	MINIMUM,
	MEDIUM,
	MAXIMUM
}
