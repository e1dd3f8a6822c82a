/*
 * Command whose chain passes an address-keyed MCU32MemoryModel to the inherited writeImage; both
 * streams go only to the base class.
 */
package i2cBootloaderController;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MCU32MemoryModel;

/**
 * Writes the image into the flash of a 32-bit device.
 */
public class CommandWriteDeviceFlashMCU32 extends ACommandBase
{

    /**
     * Read only when executeChain runs, so the image may still be loaded after the command is
     * built.
     */
    private final MCU32MemoryModel memory;

    public CommandWriteDeviceFlashMCU32(InputStream inputStream, OutputStream outputStream, MCU32MemoryModel memory)
    {
        super(inputStream, outputStream);
        this.memory = memory;
    }

    @Override
    public void executeChain() throws TransactionFailureException
    {
        writeImage(memory);
    }

}
