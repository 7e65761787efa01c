/*
 * Exposes sign-off data: customer-absent flag, customer and engineer signatures as bytes, and the
 * signing name.
 */
package uk.co.cytarix.android.tablebeans.jobs;

public interface SignatureContext {
	
	public Boolean getCustomerNotPresent();
	public byte[] getCustomerSignature();
	public byte[] getEngineerSignature();
	public String getCustomerSignatureName();
	
}
