package welvatro.printer;

/**
 * Class for setting default print parameters for LP printing mode.
 *
 */
public class ParametersLP extends Parameters
{
	@Override
	public void setFont (String font)
	{
		setFont (font, 1);
	}
	
	@Override
	public void setHorizontalMultiplier (int multiplier)
	throws IllegalArgumentException
	{
		// Only 1 or 2 are accepted; DocumentLP sends a size command only for 2.
		setHorizontalMultiplier (multiplier, 1, 2);
	}
	
	@Override
	public void setVerticalMultiplier (int multiplier)
	throws IllegalArgumentException
	{
		setVerticalMultiplier (multiplier, 1, 2);
	}
}
