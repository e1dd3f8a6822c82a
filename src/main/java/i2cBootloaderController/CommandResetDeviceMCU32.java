/*
 * Resets a 32-bit device over a stream link with a RESET_DEVICE frame that has no data.
 */
package i2cBootloaderController;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MCU32MemoryModel;

/**
 * Resets a 32-bit device so it starts its application.
 */
public class CommandResetDeviceMCU32 extends ACommandBase
{

    public CommandResetDeviceMCU32(InputStream inputStream, OutputStream outputStream, MCU32MemoryModel memory)
    {
        super(inputStream, outputStream);
    }

    @Override
    public void executeChain() throws TransactionFailureException
    {
        // Waits for 11 reply bytes (the 10 echoed header bytes and the status) and throws unless
        // the status is 0x01.
        resetDevice();
    }

}
