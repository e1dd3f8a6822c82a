package com.microchip.core.util;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts hexadecimal or decimal text and always stores it as a decimal string. currentUnits
 * remembers which form was typed so display can echo it back, for example "0x1F" validates to "31"
 * and displays again as "0x1F".
 */
public class HexValidator extends AValidator implements IValidatorComparator
{
	protected static final String HEX_REGEX = "0x([\\da-fA-F]+)";
	protected static final String DECIMAL_REGEX = "[+-]?(\\d+)";
	protected static final Pattern hexPattern = Pattern.compile("^\\s*"+HEX_REGEX+"\\s*$");//string matching of "0x" anything else
	protected static final Pattern decimalPattern = Pattern.compile("^\\s*("+DECIMAL_REGEX+")\\s*$");

	/**
	 * Enumeration representing the output units that should be displayed
	 */
	public static enum Units {DECIMAL, HEX };

	protected Units setUnits;
	protected Units currentUnits = Units.HEX;
	protected int caretPosition = -1;

	/**
	 * The default of 2 bits admits 0 to 3.
	 */
	protected Integer validBitCount = 2;


	public HexValidator() {
		// Empty
	}

	/**
	 * Constructor which accepts the number of valid bits
	 * @param validBitSize - The number of valid bits to be allowed
	 */
	public HexValidator(Integer validBitSize) {
		validBitCount = validBitSize;
	}

	/**
	 * Constructor which accepts the number of valid bits
	 * @param validBitSize - The number of valid bits to be allowed
	 */
	public HexValidator(String validBitSize) {
		if (validBitSize != null)
		{
			try
			{
				// An unparsable size keeps the current value of 2.
				validBitCount = Integer.parseInt(validBitSize);
			}	catch (NumberFormatException e) {}
		}
	}


	/**
	 * Validates and converts the input to a Integer string
	 */
	@Override
	public String validate(String input) {
		input = input.toLowerCase();
		Matcher hexMatcher = hexPattern.matcher(input);
		if (hexMatcher.matches()) {
			this.currentUnits = Units.HEX;
			// The limit is on bit length, so with 8 bits "0xFF" passes and "0x100" is rejected.
			BigInteger integer = new BigInteger(hexMatcher.group(1), 16);
			if (integer.bitLength() > this.validBitCount) {
				System.out.println("Input " + integer +"has too many bits (" + this.validBitCount +"): "+ integer.bitCount());
				return null;
			} else {
				return integer.toString();
			}
		}
		Matcher decimalMatcher = decimalPattern.matcher(input);
		if (decimalMatcher.matches()) {
			this.currentUnits = Units.DECIMAL;
			// Group 1 includes any sign, so "-3" yields -3. A negative value's bit length excludes
			// the sign bit, for example -4 has a bit length of 2.
			BigInteger integer = new BigInteger(decimalMatcher.group(1));
			if (integer.bitLength() > this.validBitCount) {
				System.out.println("Input " + integer +"has too many bits (" + this.validBitCount +"): "+ integer.bitCount());
				return null;
			} else {
				return integer.toString();
			}
		}
		System.out.println("Input was not an unsigned decimal or hexadecimal number: \"" + input + "\"");
		return null;
	}

	/**
	 * Formats the input value, does not check for input validity since this is already done by validate
	 * @param value - The value to be formatted
	 * @return - The value in a formatted state
	 */
	@Override
	public String display(String value) {

		if (value == null)
		{
			return null;
		}
		String displayString = "";

		// A units value set through setUnits overrides the form remembered by the last validate
		// call.
		if (this.setUnits != null) {
			this.currentUnits = this.setUnits;
		}
		try {

			switch (this.currentUnits) {
			case DECIMAL:
				{
					BigInteger integer = new BigInteger(value);
					displayString = integer.toString();
					break;
				}
			case HEX:
				{
					// The value must already be a decimal string, as validate returns. A hex-form
					// value such as "0x1F" throws here and is returned unchanged.
					BigInteger integer = new BigInteger(value);
					displayString = "0x" + integer.toString(16).toUpperCase();
					break;
				}
			default:
				System.out.println("Unexpected units: " + this.setUnits.name());
				displayString = value;
				break;
			}
		} catch (java.lang.NumberFormatException ex) {
			System.out.println("Invalid value (" + value + ") for hexadecimal field");
			displayString = value;
		}
		// The caret goes to the end of whatever text is returned, including unformatted fallback
		// text.
		this.caretPosition = displayString.length();

		return displayString;
	}


	/**
	 * Returns the correct caret position
	 */
	@Override
	public int positionCaret() {
		return this.caretPosition;
	}


	/**
	 * Compare two values
	 * @param s1 First value to compare
	 * @param s2 Second value to compare
	 * @return returns
	 *		  negative number if s1 is less than s2
	 *		  0 if s1 is equal to s2
	 *		  positive number if s1 is greater than s2
	 */
	@Override
	public Integer compareTo(String s1, String s2) {
		String n1 = validate(s1);
		String n2 = validate(s2);

		if (n1 == null) {
			return null;
		}
		if (n2 == null) {
			return null;
		}

		// The comparison is numeric, so "10" sorts after "9".
		BigInteger d1 = new BigInteger(n1);
		BigInteger d2 = new BigInteger(n2);

		return d1.compareTo(d2);
	}


	/**
	 * Sets the output units
	 * @param units - The desired output units
	 * @see Units
	 */
	public void setUnits(Units units) {
		this.setUnits = units;
	}

	/**
	 * Sets the maximum number of bits allowed
	 * @param bitSize - Maximum number of bits
	 */
	public void setValidCount(Integer bitSize) {
		this.validBitCount = bitSize;
	}

}
