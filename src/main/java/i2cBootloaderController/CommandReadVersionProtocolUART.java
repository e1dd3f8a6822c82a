package i2cBootloaderController;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MemoryModel;

/**
 * Reads the bootloader version over UART and hands the reply to the bootloader model.
 */
public class CommandReadVersionProtocolUART extends ACommandBase
{

    public CommandReadVersionProtocolUART(InputStream inputStream, OutputStream outputStream, MemoryModel memoryModel)
    {
        super(inputStream, outputStream);
    }

    @Override
    public void executeChain() throws TransactionFailureException
    {
        readVersion();
    }

}
