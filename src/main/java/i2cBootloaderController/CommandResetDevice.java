/*
 * Resets the device over I2C with a RESET_DEVICE frame of length 0 at address 0, without the
 * unlock key.
 */
package i2cBootloaderController;

import com.microchip.mcu8.commandcore.ACommandBaseI2C;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import exceptionclasses.TransactionFailureException;

import readFileModel.MemoryModel;

/**
 * Resets the device over I2C.
 */
public class CommandResetDevice extends ACommandBaseI2C
{

    public CommandResetDevice(I2CSoftwareLibraryCommunicationsInterface i2cInterface, MemoryModel memoryModel)
    {
        super(i2cInterface);
    }

    @Override
    public void executeChain() throws TransactionFailureException
    {
        // Throws unless the device's status byte is 0x01; a try that times out or is not echoed is
        // sent again.
        resetDevice();
    }

}
