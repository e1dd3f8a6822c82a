/*
 * Reads the bootloader version of a 32-bit device over a stream link and stores the whole reply in
 * the bootloader model.
 */
package i2cBootloaderController;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MCU32MemoryModel;

/**
 * Reads the bootloader version of a 32-bit device over a stream link.
 */
public class CommandReadVersionProtocolUARTMCU32 extends ACommandBase
{

    public CommandReadVersionProtocolUARTMCU32(InputStream inputStream, OutputStream outputStream, MCU32MemoryModel memory)
    {
        super(inputStream, outputStream);
    }

    @Override
    public void executeChain() throws TransactionFailureException
    {
        // The stored reply starts with the 10 echoed header bytes, so versionByte(10) and
        // versionByte(11), the erase and write sizes, read characters 20 and 21.
        readVersion();
    }

}
