package com.microchip.mcu8.commandcore;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import java.io.IOException;

/**
 * Base of the I2C bootloader commands: the same frames without the 0x55 in front, each written in
 * one I2C transaction and answered in one read.
 */
public abstract class ACommandBaseI2C extends ACommandBase
{

    protected I2CSoftwareLibraryCommunicationsInterface i2cInterface;

    protected ACommandBaseI2C(I2CSoftwareLibraryCommunicationsInterface i2cInterface)
    {
        super(null, null);
        this.i2cInterface = i2cInterface;
    }

    @Override
    protected byte[] prefix()
    {
        return new byte[0];
    }

    @Override
    protected byte[] exchange(byte[] frame, int replyLength) throws IOException
    {
        i2cInterface.write(frame);
        return i2cInterface.read(replyLength);
    }

}
