/*
 * Erases the application area over a UART stream: one ERASE_FLASH frame with 0x55 in front and the
 * 0x55 0xAA key.
 */
package i2cBootloaderController;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MemoryModel;

/**
 * Erases the application area over UART.
 */
public class CommandEraseDeviceUART extends ACommandBase
{

    private final MemoryModel memoryModel;

    public CommandEraseDeviceUART(InputStream inputStream, OutputStream outputStream, MemoryModel memoryModel)
    {
        super(inputStream, outputStream);
        this.memoryModel = memoryModel;
    }

    @Override
    public void executeChain() throws TransactionFailureException
    {
        // With offset 0x400, size 0x4000 and rows of 0x20 bytes, (0x4000 - 0x400) / 0x20 = 480
        // rows are erased from 0x400.
        eraseApplication(memoryModel);
    }

}
