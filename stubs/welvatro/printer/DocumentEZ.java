/*
 * Stand-in for the printer SDK's DocumentEZ (not served by any registry): builds an EZ mode
 * print job. The job is ESC "EZ" then "{PRINT:" and its items, then "}". Each item is placed at a
 * row and column in dots:
 * 		text	@row,col:FONT[,HMULTn][,VMULTn][,ROTn][,CENTER|,RIGHT][,INV]|text|
 * 		lines	@row,col:HLINE,Length<n>,Thick<n>|   and   @row,col:VLINE,Length<n>,Thick<n>|
 */
package welvatro.printer;

import java.io.ByteArrayOutputStream;

public class DocumentEZ extends Document
{
	/**
	 * @param defaultFont - Five character font name used when the parameters give none.
	 */
	public DocumentEZ (String defaultFont)
	throws IllegalArgumentException
	{
		m_FontNameLength = 5;
		setDefaultFont (defaultFont);
	}
	
	/**
	 * Writes text in the default font.
	 */
	public void writeText (String text, int row, int column)
	throws IllegalArgumentException
	{
		writeText (text, row, column, new ParametersEZ ());
	}
	
	public void writeText (String text, int row, int column, ParametersEZ parameters)
	throws IllegalArgumentException
	{
		if (text == null)
		{
			throw new IllegalArgumentException ("Parameter 'text' was null.");
		}
		if (parameters == null)
		{
			throw new IllegalArgumentException ("Parameter 'parameters' was null.");
		}
		
		String				item			= "@" + row + "," + column + ":";
		
		item += parameters.getFont ().isEmpty () ? getDefaultFont () : parameters.getFont ();
		if (parameters.getHorizontalMultiplier () != 1)
		{
			item += ",HMULT" + parameters.getHorizontalMultiplier ();
		}
		if (parameters.getVerticalMultiplier () != 1)
		{
			item += ",VMULT" + parameters.getVerticalMultiplier ();
		}
		switch (parameters.getRotate ())
		{
			case Rotate_90:		item += ",ROT90";	break;
			case Rotate_180:	item += ",ROT180";	break;
			case Rotate_270:	item += ",ROT270";	break;
			default:								break;
		}
		switch (parameters.getAlignment ())
		{
			case Center:		item += ",CENTER";	break;
			case Right:			item += ",RIGHT";	break;
			default:								break;
		}
		if (parameters.getIsInverse ())
		{
			item += ",INV";
		}
		
		addToDoc (m_Document, item + "|" + text + "|");
	}
	
	/**
	 * @param length - Line length in dots.
	 * @param thickness - Line thickness in dots.
	 */
	public void writeHorizontalLine (int row, int column, int length, int thickness)
	{
		writeLine ("HLINE", row, column, length, thickness);
	}
	
	public void writeVerticalLine (int row, int column, int length, int thickness)
	{
		writeLine ("VLINE", row, column, length, thickness);
	}
	
	private void writeLine (String type, int row, int column, int length, int thickness)
	{
		addToDoc (m_Document, "@" + row + "," + column + ":" + type +
				",Length" + length + ",Thick" + thickness + "|");
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] getDocumentData ()
	{
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream ();
		
		addToDoc (dataStream, ESC + "EZ{PRINT:");
		addToDoc (dataStream, m_Document.toByteArray ());
		addToDoc (dataStream, "}");
		
		return dataStream.toByteArray ();
	}
}
