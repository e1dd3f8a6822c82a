/*
 * Resets the device over UART; leftover input is dropped before the frame is written.
 */
package i2cBootloaderController;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MemoryModel;

/**
 * Resets the device over UART.
 */
public class CommandResetDeviceUART extends ACommandBase
{

    public CommandResetDeviceUART(InputStream inputStream, OutputStream outputStream, MemoryModel memoryModel)
    {
        super(inputStream, outputStream);
    }

    @Override
    public void executeChain() throws TransactionFailureException
    {
        // Each try waits up to the timeout, 1000 ms unless set, and at least one try is made.
        resetDevice();
    }

}
