/*
 * Stand-in for the printer SDK's Document (not served by any registry): the base of the printer
 * documents, which collect printer command bytes in m_Document. Strings are added one byte per
 * character (ISO-8859-1), so command values up to 0xFF can be carried in a String.
 */
package welvatro.printer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public abstract class Document
{
	protected static final char				ESC				= 0x1B;
	protected static final String			EOL				= "\r\n";
	
	protected ByteArrayOutputStream			m_Document		= new ByteArrayOutputStream ();
	/**
	 * Number of characters in a font name of this printing mode.
	 */
	protected int							m_FontNameLength;
	protected boolean						m_IsLandscapeMode	= false;
	private String							m_DefaultFont	= "";
	
	/**
	 * @return Font used when the text parameters name none.
	 */
	public String getDefaultFont ()
	{
		return m_DefaultFont;
	}
	
	/**
	 * @param font - Font name, m_FontNameLength characters long.
	 */
	public void setDefaultFont (String font)
	throws IllegalArgumentException
	{
		if ((font == null) || (font.length () != m_FontNameLength))
		{
			throw new IllegalArgumentException ("Parameter 'font' must be " + m_FontNameLength +
					" characters long, '" + font + "' was given.");
		}
		
		m_DefaultFont = font;
	}
	
	/**
	 * @return True when the document prints in landscape.
	 */
	public boolean getIsLandscapeMode ()
	{
		return m_IsLandscapeMode;
	}
	
	/**
	 * @return The complete byte string to send to the printer.
	 */
	public abstract byte[] getDocumentData ();
	
	protected void addToDoc (ByteArrayOutputStream stream, String text)
	{
		addToDoc (stream, text.getBytes (StandardCharsets.ISO_8859_1));
	}
	
	protected void addToDoc (ByteArrayOutputStream stream, byte value)
	{
		stream.write (value);
	}
	
	protected void addToDoc (ByteArrayOutputStream stream, byte[] data)
	{
		stream.write (data, 0, data.length);
	}
	
	/**
	 * What a parameter string is built for.
	 */
	protected enum PrintingType
	{
		General,
	}
}
