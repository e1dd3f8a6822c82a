package com.microchip.core.util;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts only "0x"-prefixed hexadecimal text and normalizes it to upper-case hex with leading
 * zeros removed, for example " 0x00ff " becomes "0xFF".
 */
public class HexOnlyValidator extends AValidator implements IValidatorComparator
{
	private static final String HEX_REGEX = "0x([\\da-fA-F]+)";
	private static final Pattern hexPattern = Pattern.compile("^\\s*"+HEX_REGEX+"\\s*$");

	/**
	 * Enumeration representing the output units that should be displayed
	 */
	public static enum Units {DECIMAL, HEX };

	private Units setUnits;
	private Units currentUnits = Units.HEX;
	/**
	 * Stays -1 until display formats a matching value.
	 */
	private int caretPosition = -1;

	private Integer maxBitCount = 32;
	private Integer minBitCount = 0;

	public HexOnlyValidator() {
		// Empty
	}

	/**
	 * Constructor which accepts the number of valid bits
	 * @param validBitSize - The number of valid bits to be allowed
	 */
	public HexOnlyValidator(Integer validBitSize) {
		maxBitCount = validBitSize;
	}

	/**
	 * Constructor which accepts the number of valid bits
	 * @param validBitSize - The number of valid bits to be allowed
	 */
	public HexOnlyValidator(String validBitSize) {
		if (validBitSize != null) {
			try {
				maxBitCount = Integer.parseInt(validBitSize);
			} catch (NumberFormatException ex) {
				// An unparsable size falls back to 32. A null argument leaves the default, which
				// is also 32.
				maxBitCount = 32;
			}
		}
	}


	/**
	 * Validates the input and converts it to a normalized hexadecimal string
	 */
	@Override
	public String validate(String input) {
		// Lower-casing first lets a "0X" prefix match the pattern. Input must not be null.
		input = input.toLowerCase();
		Matcher hexMatcher = hexPattern.matcher(input);

		if (hexMatcher.matches()) {
			currentUnits = Units.HEX;
			BigInteger integer = new BigInteger(hexMatcher.group(1), 16);
			// Both bounds are inclusive. Zero has a bit length of 0, so with the default minimum
			// of 0, "0x0" passes.
			if (integer.bitLength() <= maxBitCount && integer.bitLength() >= minBitCount) {
				return "0x" + integer.toString(16).toUpperCase();
			} else {
				System.out.println("Input more than "+maxBitCount+" :"+integer);
				return null;
			}
		}
		else {
			System.out.println("Input was not an unsigned decimal or hexadecimal number: \"" + input + "\"");
			return null;
		}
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
		// This does not lower-case the value, so an upper-case "0X" prefix does not match here.
		// Any non-matching value returns an empty string and leaves caretPosition unchanged.
		Matcher hexMatcher = hexPattern.matcher(value);
		if (hexMatcher.matches())
		{
			currentUnits = Units.HEX;
			try {
				BigInteger integer = new BigInteger(hexMatcher.group(1), 16);
				displayString = "0x" + integer.toString(16).toUpperCase();
			} catch (java.lang.NumberFormatException ex) {
				System.out.println("Invalid value (" + value + ") for hexadecimal field");
				displayString = value;
			}
			caretPosition = displayString.length();

		}

		return displayString;
	}

	/**
	 * Returns the correct caret position
	 */
	@Override
	public int positionCaret() {
		return caretPosition;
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
		// Both sides are validated before either null check, so an invalid value on either side
		// prints its message. Each call also resets currentUnits to HEX.
		String n1 = validate(s1);
		String n2 = validate(s2);

		if (n1 == null) {
			return null;
		}
		if (n2 == null) {
			return null;
		}

		// validate returns "0x"-prefixed hexadecimal strings
		BigInteger d1 = new BigInteger(n1.substring(2), 16);
		BigInteger d2 = new BigInteger(n2.substring(2), 16);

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
	 * @param n - Maximum number of bits
	 */
	public void setMaxBitCount(int n) {
		this.maxBitCount = n;
	}

	public void setMinBitCount(int n) {
		this.minBitCount = n;
	}
}
