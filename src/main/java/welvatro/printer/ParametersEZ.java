package welvatro.printer;

/**
 * Adds rotation and alignment parameters to EZ printer text printing.
 */
public class ParametersEZ extends Parameters
{
	/**
	 * By default a new instance prints unrotated and left aligned. The setters reject null, so
	 * these fields are never null.
	 */
	private Rotation m_Rotation			= Rotation.Rotate_0;
	private Alignment m_Alignment		= Alignment.Left;
	
	/**
	 * @return Rotation parameter.
	 */
	public Rotation getRotate ()
	{
		return m_Rotation;
	}
	
	/**
	 * @return Alignment parameter.
	 */
	public Alignment getAlignment ()
	{
		return m_Alignment;
	}
	
	@Override
	public void setFont (String font)
	{
		// EZ passes 5 to setFont, where LP passes 1.
		setFont (font, 5);
	}
	
	@Override
	public void setHorizontalMultiplier (int multiplier)
	throws IllegalArgumentException
	{
		// EZ accepts multipliers from 1 to 255, against 1 to 2 in LP.
		setHorizontalMultiplier (multiplier, 1, 255);
	}
	
	@Override
	public void setVerticalMultiplier (int multiplier)
	throws IllegalArgumentException
	{
		setVerticalMultiplier (multiplier, 1, 255);
	}
	
	/**
	 * Sets label rotation for the print job.
	 * 
	 * @param rotationAngle - Rotation relative to text orientation on a vertical page.
	 */
	public void setRotate (Rotation rotationAngle)
	throws IllegalArgumentException
	{
		if (rotationAngle == null)
		{
			throw new IllegalArgumentException ("Parameter 'rotationAngle' cannot be null.");
		}
	
		m_Rotation = rotationAngle;
	}
	
	/**
	 * @param alignment - Sets disply position of text relative to it's starting point.
	 */
	public void setAlignment (Alignment alignment)
	{
		if (alignment == null)
		{
			throw new IllegalArgumentException ("Parameter 'alignment' cannot be null.");
		}
	
		m_Alignment = alignment;
	}
	
	/**
	 * Valid label rotation values.
	 */
	public enum Rotation
	{
		Rotate_0,
		Rotate_90,
		Rotate_180,
		Rotate_270,
	}
	
	/**
	 * Valid text alignment values.
	 */
	public enum Alignment
	{
		Left,
		Center,
		Right,
	}
}
