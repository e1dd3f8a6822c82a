/*
 * Verifies a 32-bit image over a stream link by checksumming the range from its first to its last
 * address, both included. An empty image sends nothing and passes.
 */
package i2cBootloaderController;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MCU32MemoryModel;

/**
 * Compares the device's checksum over the image's address range with the image's own.
 */
public class CommandChecksumMCU32 extends ACommandBase
{

    private final MCU32MemoryModel memory;

    public CommandChecksumMCU32(InputStream inputStream, OutputStream outputStream, MCU32MemoryModel memory)
    {
        super(inputStream, outputStream);
        this.memory = memory;
    }

    @Override
    public void executeChain() throws TransactionFailureException
    {
        // With first 0x1000 and last 0x10FF, 0x100 bytes are read from the image and one
        // CALC_CHECKSUM request covers them.
        verifyChecksum(memory);
    }

}
