/*
 * Stand-in for the printer SDK's Parameters (not served by any registry): the text settings that
 * ParametersLP and ParametersEZ share. Each subclass gives the font name length and the
 * multiplier range of its printing mode.
 */
package welvatro.printer;

public abstract class Parameters
{
	private String		m_Font					= "";
	private int			m_HorizontalMultiplier	= 1;
	private int			m_VerticalMultiplier	= 1;
	private boolean		m_IsInverse				= false;
	
	/**
	 * @return Font name, or "" for the document's default font.
	 */
	public String getFont ()
	{
		return m_Font;
	}
	
	public abstract void setFont (String font);
	
	protected void setFont (String font, int nameLength)
	throws IllegalArgumentException
	{
		if ((font == null) || (font.length () != nameLength))
		{
			throw new IllegalArgumentException ("Parameter 'font' must be " + nameLength +
					" characters long, '" + font + "' was given.");
		}
		
		m_Font = font;
	}
	
	public int getHorizontalMultiplier ()
	{
		return m_HorizontalMultiplier;
	}
	
	public abstract void setHorizontalMultiplier (int multiplier);
	
	protected void setHorizontalMultiplier (int multiplier, int minimum, int maximum)
	throws IllegalArgumentException
	{
		m_HorizontalMultiplier = checkMultiplier (multiplier, minimum, maximum);
	}
	
	public int getVerticalMultiplier ()
	{
		return m_VerticalMultiplier;
	}
	
	public abstract void setVerticalMultiplier (int multiplier);
	
	protected void setVerticalMultiplier (int multiplier, int minimum, int maximum)
	throws IllegalArgumentException
	{
		m_VerticalMultiplier = checkMultiplier (multiplier, minimum, maximum);
	}
	
	public boolean getIsInverse ()
	{
		return m_IsInverse;
	}
	
	/**
	 * @param isInverse - True to print white text on black.
	 */
	public void setIsInverse (boolean isInverse)
	{
		m_IsInverse = isInverse;
	}
	
	private static int checkMultiplier (int multiplier, int minimum, int maximum)
	{
		if ((multiplier < minimum) || (multiplier > maximum))
		{
			throw new IllegalArgumentException ("Parameter 'multiplier' must be from " + minimum +
					" to " + maximum + ", a value of " + multiplier + " was given.");
		}
		
		return multiplier;
	}
}
