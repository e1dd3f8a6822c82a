package com.microchip.scf.softwarelibraryinterfaces.i2c;

import com.microchip.scf.CommunicationsInterface;

import java.io.IOException;

/**
 * I2C transfers to one slave, carried over a lower-level link.
 */
public interface I2CSoftwareLibraryCommunicationsInterface
{

    public void setLowerLevelCommunicationsInterface(CommunicationsInterface lowerLevelInterface);

    /**
     * @param address the 7-bit slave address
     */
    public void setI2CAddress(byte address);

    /**
     * @param bitrate in kbit/s
     */
    public void setBitrate(int bitrate);

    /**
     * Writes the bytes to the slave in one transaction.
     */
    public void write(byte[] data) throws IOException;

    /**
     * Reads length bytes from the slave in one transaction.
     */
    public byte[] read(int length) throws IOException;

}
