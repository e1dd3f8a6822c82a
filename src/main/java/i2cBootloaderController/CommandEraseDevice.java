/*
 * Erases the application area over I2C with a single ERASE_FLASH frame that carries the 0x55 0xAA
 * key and no 0x55 in front.
 */
package i2cBootloaderController;

import com.microchip.mcu8.commandcore.ACommandBaseI2C;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import exceptionclasses.TransactionFailureException;

import readFileModel.MemoryModel;

/**
 * Erases the application area over I2C.
 */
public class CommandEraseDevice extends ACommandBaseI2C
{

    private final MemoryModel memoryModel;

    public CommandEraseDevice(I2CSoftwareLibraryCommunicationsInterface i2cInterface, MemoryModel memoryModel)
    {
        super(i2cInterface);
        this.memoryModel = memoryModel;
    }

    @Override
    public void executeChain() throws TransactionFailureException
    {
        // With offset 0x800, size 0x8000 and erase rows of 0x40 bytes, 0x7800 / 0x40 = 480 rows
        // are erased from 0x800; integer division drops a partial row.
        eraseApplication(memoryModel);
    }

}
