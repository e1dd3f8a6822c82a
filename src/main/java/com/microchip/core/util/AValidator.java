package com.microchip.core.util;

/**
 * Checks the text typed into a field and formats it for display.
 */
public abstract class AValidator
{

	/**
	 * @return the normalized value, or null when the input is not valid
	 */
	public abstract String validate(String input);

	public abstract String display(String value);

	public abstract int positionCaret();

}
