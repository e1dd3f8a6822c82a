/*
 * Checks the application area over I2C: the inherited verifyChecksum sums program memory from the
 * bootloader offset up to the program memory size, and asks the device for the same range in parts
 * of at most 0x8000 bytes.
 */
package i2cBootloaderController;

import com.microchip.mcu8.commandcore.ACommandBaseI2C;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import exceptionclasses.TransactionFailureException;

import readFileModel.MemoryModel;

/**
 * Compares the device's checksum of the application area with the memory model's, over I2C.
 */
public class CommandChecksum extends ACommandBaseI2C
{

    private final MemoryModel memoryModel;

    public CommandChecksum(I2CSoftwareLibraryCommunicationsInterface i2cInterface, MemoryModel memoryModel)
    {
        super(i2cInterface);
        this.memoryModel = memoryModel;
    }

    @Override
    public void executeChain() throws TransactionFailureException
    {
        // With offset 0x800 and size 0x8000, one request of 0x7800 bytes at 0x800 is sent, and a
        // mismatch throws TransactionFailureException.
        verifyChecksum(memoryModel);
    }

}
