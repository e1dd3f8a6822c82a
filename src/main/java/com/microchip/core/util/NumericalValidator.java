/*
 * Parses hex text with a "0x" prefix, or signed decimal text, into a decimal string, reusing the
 * parent's patterns, fields and display. Unlike the parent, it bounds the numeric value itself by
 * validBitCount.
 */
package com.microchip.core.util;

import java.math.BigInteger;
import java.util.regex.Matcher;

public class NumericalValidator extends HexValidator {
	
	/**
	 * Validates and converts the input to a Integer string
	 */
	@Override
	public String validate(String input) {
		// Lower-casing lets an "0X" prefix match the hex pattern.
		input = input.toLowerCase();
		Matcher hexMatcher = hexPattern.matcher(input);
		if (hexMatcher.matches()) {
			// The parent's display reads this to show the value in hex again, unless setUnits
			// overrides it.
			currentUnits = Units.HEX;
			BigInteger integer = new BigInteger(hexMatcher.group(1), 16);
			// With the default validBitCount of 2, "0x2" returns "2" but "0x3" returns null.
			if (integer.compareTo(BigInteger.valueOf(this.validBitCount)) > 0) {
				System.out.println("Input " + integer + "has too many bits ("
						+ this.validBitCount + "): " + integer.bitCount());
				return null;
			} else {
				return integer.toString();
			}
		}
		Matcher decimalMatcher = decimalPattern.matcher(input);
		if (decimalMatcher.matches()) {
			currentUnits = Units.DECIMAL;
			// Group 1 includes the optional sign, so "-7" parses as negative seven.
			BigInteger integer = new BigInteger(decimalMatcher.group(1));
			if (integer.compareTo(BigInteger.valueOf(this.validBitCount)) > 0) {
				System.out.println("Input " + integer + "has too many bits ("
						+ this.validBitCount + "): " + integer.bitCount());
				return null;
			} else {
				return integer.toString();
			}
		}
		System.out.println("Input was not an unsigned decimal or hexadecimal number: \"" + input + "\"");
		return null;
	}

}
