/*
 * Erases, one ERASE_FLASH of length 1 at a time, each page that the 32-bit image covers.
 */
package i2cBootloaderController;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MCU32MemoryModel;

/**
 * Erases the pages of a 32-bit device that the image covers.
 */
public class CommandEraseDeviceMCU32 extends ACommandBase
{

    private final MCU32MemoryModel memory;

    public CommandEraseDeviceMCU32(InputStream inputStream, OutputStream outputStream, MCU32MemoryModel memory)
    {
        super(inputStream, outputStream);
        this.memory = memory;
    }

    @Override
    public void executeChain() throws TransactionFailureException
    {
        // The page size is version byte 10, so the bootloader model given to setBootloaderModel
        // must hold a version reply from an earlier version read.
        eraseImage(memory);
    }

}
