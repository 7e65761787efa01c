/*
 * Stand-in for the printer SDK's FontList (not served by any registry): asks the printer for its
 * installed fonts with ESC "{FONTS?}"; the reply names one font per line.
 */
package welvatro.printer.configuration;

import java.util.ArrayList;
import java.util.List;

public class FontList extends PrinterQuery
{
	private final List<FontData>			m_Fonts			= new ArrayList<FontData> ();
	
	public FontList ()
	{
		super ((char) 0x1B + "{FONTS?}");
	}
	
	/**
	 * @return The fonts in the order the printer listed them.
	 */
	public List<FontData> getFonts ()
	{
		return m_Fonts;
	}
	
	@Override
	void parse (String reply)
	{
		m_Fonts.clear ();
		for (String line : reply.split ("\r?\n"))
		{
			if (!line.trim ().isEmpty ())
			{
				m_Fonts.add (new FontData (line.trim ()));
			}
		}
	}
}
