package com.microchip.core.util;

/**
 * Compares two values as a validator reads them; null when either is not valid.
 */
public interface IValidatorComparator
{

	public Integer compareTo(String s1, String s2);

}
