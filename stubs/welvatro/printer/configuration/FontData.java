/*
 * Stand-in for the printer SDK's FontData (not served by any registry): one font installed in the
 * printer, as listed by FontList.
 */
package welvatro.printer.configuration;

public class FontData
{
	String									m_Name			= "";
	
	public FontData ()
	{
	}
	
	FontData (String name)
	{
		m_Name = name;
	}
}
