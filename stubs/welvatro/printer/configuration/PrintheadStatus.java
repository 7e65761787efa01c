/*
 * Stand-in for the printer SDK's PrintheadStatus (not served by any registry): asks the printer
 * for its printhead status with ESC "{HEAD?}"; the reply is the status text.
 */
package welvatro.printer.configuration;

public class PrintheadStatus extends PrinterQuery
{
	private String							m_Status		= "";
	
	public PrintheadStatus ()
	{
		super ((char) 0x1B + "{HEAD?}");
	}
	
	@Override
	void parse (String reply)
	{
		m_Status = reply.trim ();
	}
}
