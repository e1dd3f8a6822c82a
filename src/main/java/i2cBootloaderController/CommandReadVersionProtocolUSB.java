package i2cBootloaderController;

import com.microchip.mcu8.commandcore.ACommandBaseI2C;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import exceptionclasses.TransactionFailureException;

import readFileModel.MemoryModel;

/**
 * Reads the bootloader version over I2C and hands the reply to the bootloader model.
 */
public class CommandReadVersionProtocolUSB extends ACommandBaseI2C
{

    public CommandReadVersionProtocolUSB(I2CSoftwareLibraryCommunicationsInterface i2cInterface, MemoryModel memoryModel)
    {
        super(i2cInterface);
    }

    @Override
    public void executeChain() throws TransactionFailureException
    {
        readVersion();
    }

}
