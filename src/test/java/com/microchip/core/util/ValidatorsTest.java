package com.microchip.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * HexValidator and NumericalValidator answer null for what they cannot read or what passes their
 * bound.
 */
class ValidatorsTest
{

    @Test
    void hexTextWithACommaIsInvalid()
    {
        assertNull(new HexValidator(16).validate("0x1,2"));
    }

    @Test
    void numericalBoundHoldsPastThirtyTwoBits()
    {
        NumericalValidator validator = new NumericalValidator();
        validator.setValidCount(255);

        assertEquals("255", validator.validate("0xFF"));
        assertNull(validator.validate("0x100000001"));
        assertNull(validator.validate("4294967297"));
    }

}
