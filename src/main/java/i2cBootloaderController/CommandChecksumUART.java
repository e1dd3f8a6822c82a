package i2cBootloaderController;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MemoryModel;

/**
 * Compares the device's checksum of the application area with the memory model's, over UART.
 */
public class CommandChecksumUART extends ACommandBase
{

    private final MemoryModel memoryModel;

    public CommandChecksumUART(InputStream inputStream, OutputStream outputStream, MemoryModel memoryModel)
    {
        super(inputStream, outputStream);
        this.memoryModel = memoryModel;
    }

    @Override
    public void executeChain() throws TransactionFailureException
    {
        verifyChecksum(memoryModel);
    }

}
