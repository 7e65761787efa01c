package welvatro.printer;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Class for creating LP printer control byte strings.
 */
public class DocumentLP extends Document
{
	private int								m_LineSpacing	= 0;
	private int								m_FormLength	= 0;
	private CharacterSet					m_CharacterRemap = CharacterSet.USA;
	
	/**
	 * @param defaultFont - Default font name used when selecting a new font.
	 */
	public DocumentLP (String defaultFont)
	throws IllegalArgumentException
	{
		m_FontNameLength = 1;
		setDefaultFont (defaultFont);
	}
	
	/**
	 * @return the form length
	 */
	public int getPageLength ()
	{
		return m_FormLength;
	}
	
	/**
	 * Sets the current form length in number of text lines.  This should be used when
	 * applying a form feed to a label.
	 * 
	 * @param textLines - Number of text lines per page, from 0 to 255.
	 */
	public void setPageLength (int textLines)
	throws IllegalArgumentException
	{
		if ((textLines < 0) || (textLines > 255))
		{
			throw new IllegalArgumentException (
					"Parameter 'textLines' must be from 0 to 255," +
					" a value of " + textLines + " was given.");
		}
		
		m_FormLength = textLines;
	}
	
	/**
	 * @return Line spacing in number of dot lines, or 0 if using the default setting 
	 */
	public int getLineSpacing ()
	{
		return m_LineSpacing;
	}
	
	/**
	 * Sets the number of dot lines from one line of printing to the next.
	 *  
	 * @param dotLines - Number of dot lines between text lines, from 0 to 255.
	 */
	public void setLineSpacing (int dotLines)
	throws IllegalArgumentException
	{
		if ((dotLines < 0) || (dotLines > 255))
		{
			throw new IllegalArgumentException (
					"Parameter 'dotLines' must be from 0 to 255," +
					" a value of " + dotLines + " was given.");
		}
	
		m_LineSpacing = dotLines;
		
		byte				commandValue	= (byte) dotLines;
		
		// This writes into the document at the current position. getDocumentData also puts the
		// last value in the preamble.
		addToDoc (m_Document, ESC + "A");
		addToDoc (m_Document, commandValue);
	}	
	
	/**
	 * @return The current CharacterSet.
	 */
	public CharacterSet getCharacterRemap ()
	{
		return m_CharacterRemap;
	}
	
	/**
	 * Sets the character remap applied when the document data is built.
	 * 
	 * @param characterSet - Character set to use.
	 */
	public void setCharacterRemap (CharacterSet characterSet) 
	throws IllegalArgumentException 
	{
		if (characterSet == null)
		{
			throw new IllegalArgumentException("Parameter 'characterSet' cannot be null.");
		}
		
		m_CharacterRemap = characterSet;
	}
	
	/**
	 * Creates comman string for printing text.
	 *  
	 * @param textString - Text string to print.
	 */
	public void writeText (String textString)
	throws IllegalArgumentException
	{
		writeText (textString, new ParametersLP ());
	}
	
	/**
	 * Creates command string for printing text.
	 * 
	 * @param textString - Text string to print.
	 * @param parameters - Printer parameters for the text.
	 */
	public void writeText (String textString, ParametersLP parameters)
	throws IllegalArgumentException
	{
		if (textString == null)
		{
			throw new IllegalArgumentException ("Parameter 'textString' was null.");
		}
		if (parameters == null)
		{
			throw new IllegalArgumentException ("Parameter 'parameters' was null.");
		}
		
		byte[]				paramString		= parameterString (parameters, PrintingType.General);
		byte[]				paramEndString	= parameterEndString (parameters, PrintingType.General);
		
		// The end string undoes inverse and size so they do not carry over to later text. The font
		// stays selected.
		addToDoc (m_Document, paramString);
		addToDoc (m_Document, textString);
		addToDoc (m_Document, paramEndString);
		addToDoc (m_Document, EOL); 
	}
	
	/**
	 * String:
	 * 		Esc+"w"+font (Set a font without ending line.)
	 * 		write text
	 * Uses default parameters for LP mode.
	 * Do not put an EOL after text.
	 * @param text - Text string to print.
	 */
	public void writeTextPartial (String text)
	throws IllegalArgumentException
	{
		writeTextPartial (text, new ParametersLP ());
	}
	
	/**
	 * Same as writeText but with no EOL, so the next text continues on the same line.
	 */
	public void writeTextPartial (String text, ParametersLP parameters)
	throws IllegalArgumentException
	{
		if (text == null)
		{
			throw new IllegalArgumentException ("Parameter 'textString' was null.");
		}
		if (parameters == null)
		{
			throw new IllegalArgumentException ("Parameter 'parameters' was null.");
		}
		
		byte[]				paramString		= parameterString (parameters, PrintingType.General);
		byte[]				paramEndString	= parameterEndString (parameters, PrintingType.General);
		
		addToDoc (m_Document, paramString);
		addToDoc (m_Document, text);
		addToDoc (m_Document, paramEndString);
	}

	/**
	 * Creates command string for printing an image.
	 *
	 * @param image - Image to print.
	 * @param printHeadWidth - The width of the printhead in dots.
	 */

	public void writeImage (Bitmap image, int printHeadWidth)
	throws IllegalArgumentException
	{
		if (image == null)
		{
			throw new IllegalArgumentException("Parameter 'imageObject' was null.");
		}
		if (printHeadWidth < 1)
		{
			throw new IllegalArgumentException("Parameter 'printHeadWidth' must be greater than 0.");
		}
		
		int					height				= image.getHeight();
		int         		width				= image.getWidth();
		int					pixel;
		byte				imageByte;
		// One bit per dot, rounded up to whole bytes: a 384-dot head gives 48 bytes and 385 gives
		// 49. Bytes past the image width are never written, so they stay 0 (white) on every row.
		byte[]				lineData			= new byte[(printHeadWidth + 7) >> 3];
		int[]				testPix				= new int[height * width];
		byte				blankLinesData		= 0;
		boolean				blankLine;
		
		// Getting one dimensionally array of pixels for easier access
		image.getPixels(testPix, 0, width, 0, 0, width, height);
		
		// Between ESC B and ESC E, only "A" blank-row counts and "G" or "U" rows are written.
		addToDoc(m_Document, ESC + "B");
		
		// line count
		for (int line = 0; line < height; ++line)
		{
			blankLine = true;
		
			// dot count
			for (int dotCount = 0; dotCount < width; dotCount += 8)
			{
				int					bit				= 128;	// 2**7;
				int					index			= (line * width) + dotCount;
				imageByte = 0;
				
				// Columns at or past printHeadWidth are dropped. This also keeps dotCount >> 3
				// inside lineData.
				if (dotCount >= printHeadWidth)
				{
					// Clip the image to fit on the specific print head
					break;
				}
				
				// set bits
				for (int bitCount = 0; bitCount < 8; bitCount++)
				{
					if ((dotCount + bitCount) < width)
					{
						pixel = testPix[index + bitCount] & 0xFFFFFF;
					}
					else
					{
						// Columns past the image edge count as white, so the last partial byte
						// gets no stray bits.
						pixel = 0xFFFFFF; // white
					}
					
					// A dot is black when the red, green and blue values add up to less than 384.
					// 0x7F7F7F adds up to 381 and prints; 0x808080 adds up to 384 and stays white.
					// Alpha was masked off, so transparency has no effect.
					if ((((pixel >> 0) & 0xFF) +
						 ((pixel >> 8) & 0xFF) +
						 ((pixel >> 16) & 0xFF)) < (3 * 128))
					{
						imageByte |= bit;
					}
					
					// next bit
					bit >>= 1;
				}
				
				// save byte
				lineData[dotCount >> 3] = imageByte;
				blankLine = blankLine && (imageByte == 0);
			}

			if (!blankLine)
			{
				// Blank rows are sent only as an "A" count, which is written before the next row
				// that has dots.
				if (blankLinesData != 0)
				{
					// if non blank line then flush any blank lines
					addToDoc(m_Document, "A");
					addToDoc(m_Document, blankLinesData);
					blankLinesData = 0;
				}

				// compress line if possible
				byte []compressData = compressGraphicLine(lineData);
				addToDoc(m_Document, compressData);
			}
			else
			{
				blankLinesData++;
				// the count is held as an unsigned byte
				if ((blankLinesData & 0xFF) == 255)
				{
					addToDoc(m_Document, "A");
					addToDoc(m_Document, blankLinesData); // 255
					blankLine = false;
					blankLinesData = blankLine ? (byte) 1 : 0; // reset to zero
				}
			}
		}

		// check for flush blank lines after loop end
		if (blankLinesData != 0)
		{
			addToDoc(m_Document, "A");
			addToDoc(m_Document, blankLinesData);
		}

		// end graphic mode
		addToDoc(m_Document, ESC + "E");
	}
	
	/**
	 * Run-length form: "G", then pairs of dot byte and repeat count. For example [00 00 00 FF]
	 * becomes G 00 03 FF 01.
	 */
	private byte[] compressGraphicLine(byte[] lineData)
	{
		byte repeat = 0;
		byte dots = 0;
		ByteArrayOutputStream theString = new ByteArrayOutputStream(128);
		
		addToDoc(theString, "G");
		
		for (int index = 0; index < lineData.length; index++)
		{
			if (repeat == 0)
			{
				dots = lineData[index];
				addToDoc(theString, dots); 
				repeat++;
			}
			else
			{
				// the repeat count is held as an unsigned byte
				if (((repeat & 0xFF) < 255) && (dots == lineData[index]))
				{
					repeat++;
				}
				else
				{
					addToDoc(theString, repeat);
					repeat = 0;
					dots = lineData[index];
					addToDoc(theString, dots); 
					repeat++;
				}
			}
		}
		
		if (repeat != 0)
		{
			addToDoc(theString, repeat);
		}
		
		// The encoded row is dropped only when it is longer than "U" plus the raw bytes. [01 02
		// 03] encodes to 7 bytes against 4, so it is sent raw. On a tie, G is kept.
		if (theString.size() > (lineData.length + 1))
		{
			// to long so nothing can be done so use unencoded string
			theString.reset();
			addToDoc(theString, "U");
			
			for (int index = 0; index < lineData.length; index++)
			{
				addToDoc(theString, lineData[index]);
			}
		}
		
		return theString.toByteArray();
	}
	
	/**
	 * Advances printer to top of next page.
	 */
	public void advanceToNextPage ()
	{
		// Form feed byte.
		byte				command			= (byte) 12;
		
		addToDoc (m_Document, command);
	}
	
	/**
	 * Advances printer to the queue mark.
	 *
	 * @param additionalRows - Number of additional rows to feed, from 0 to 65535.
	 */
	public void advanceToQueueMark (int additionalRows)
	{
		if ((additionalRows < 0) || (additionalRows > 0xFFFF))
		{
			throw new IllegalArgumentException ("Parameter 'additionalRows' must be an" +
					" integer from 0 to 65535, a value of " + additionalRows + " was given.");
		}
		
		// The row count goes low byte first: 300 (0x012C) is sent as 0x2C, then 0x01.
		char				bitH			= (char) ((additionalRows >> 8) & 0xFF);
		char				bitL			= (char) ((additionalRows >> 0) & 0xFF);

		addToDoc (m_Document, ESC + "Q" + bitL + bitH);
	}
	
	/** 
	 * Converts parameter settings to a formatted command string.
	 * 
	 * @param parameters - Printer parameters for the text.
	 * @param type - Printing type.
	 * @return Command string.
	 */
	private byte[] parameterString (ParametersLP parameters, PrintingType type)

	{
		ByteArrayOutputStream theString = new ByteArrayOutputStream(128);
		
		if (type == PrintingType.General)
		{
			// Set the font
			if ("".equals (parameters.getFont()))
			{
				addToDoc (theString, ESC + "w" + getDefaultFont ());
			}
			else
			{
				addToDoc (theString, ESC + "w" + parameters.getFont());
			}
		}
		
		// Inverse
		if (parameters.getIsInverse())
		{
			addToDoc (theString, ESC + "I" + '1');
		}
		
		// Font Multiplier
		if ((parameters.getHorizontalMultiplier() == 2) ||
		    (parameters.getVerticalMultiplier() == 2))
		{
			// The horizontal bit is 32 and the vertical bit is 16, so both together give 48. The
			// end string resets this to 0.
			char ratio = 0;
			if (parameters.getHorizontalMultiplier() == 2)
			{
				ratio |= 32;
			}
			if (parameters.getVerticalMultiplier() == 2)
			{
				ratio |= 16;
			}
			addToDoc (theString, ESC + "!" + ratio);
		}
		
		return theString.toByteArray();
	}
	
	private byte[] parameterEndString (ParametersLP parameters, PrintingType type)	
	{
		ByteArrayOutputStream theString = new ByteArrayOutputStream(128);
		
		// Inverse
		if (parameters.getIsInverse())
		{
			addToDoc (theString, ESC + "I" + '0');
		}
		
		// Font Multiplier				
		if ((parameters.getHorizontalMultiplier() == 2) ||
		    (parameters.getVerticalMultiplier() == 2))
		{
 			addToDoc (theString, ESC + "!\0");
		}
		
		return theString.toByteArray();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] getDocumentData()
	{
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
		
		String initialiseString = "";
		String finaliseString = "";

		// Set the length of the form
		if (getPageLength() != 0) 
		{
			char commandValue = (char) getPageLength();
			
			initialiseString += ESC + "w"+ getDefaultFont();
			initialiseString += ESC + "C"+ commandValue;
		}
		if (getLineSpacing() != 0)
		{
			char commandValue = (char) getLineSpacing();

			initialiseString += ESC + "A"+ commandValue;
		}
		if (getCharacterRemap() != CharacterSet.USA)
		{
			// This turns the digit '0'..'7' into 0..7, so Spain ('7') sends 7. USA is left out
			// because it is the default.
			char commandValue = (char) (((int) getCharacterRemap().value()) - 0x30);
			
			initialiseString += ESC + "R"+ commandValue;
		}
		// Landscape is set at the start, and its closing command goes out before the final ESC @.
		if (getIsLandscapeMode())
		{
			char commandValue = 0xB3;
			
			initialiseString += ESC + "L";
			finaliseString   += "" + ESC + commandValue;
		}
		
		finaliseString += ESC + "@";
		
		// now combine all the data strings
		addToDoc (dataStream, ESC + "EZ{}{LP}" + initialiseString);
		addToDoc (dataStream, m_Document.toByteArray());
		addToDoc (dataStream, finaliseString);

		return dataStream.toByteArray();
	}

	/**
	 * Valid character remaps.
	 */
	public enum CharacterSet
	{
		USA ('0', "USA"),					// Default
		France ('1', "France"),
		Germany ('2', "Germany"),
		UK ('3', "UK"),
		Denmark ('4', "Denmark"),
		Sweden ('5', "Sweden"),
		Italy ('6', "Italy"),
		Spain ('7', "Spain");

		private final char				m_Value;
		private final String			m_Name;

		CharacterSet (char value, String name)
		{
			m_Value = value;
			m_Name = name;
		}
		
		public char value()
		{
			return m_Value;
		}
		
		public String named()
		{
			return m_Name;
		} 
	}
}
