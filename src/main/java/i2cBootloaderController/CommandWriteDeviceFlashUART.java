/*
 * Command whose chain passes a MemoryModel to the inherited writeFlash; both streams go only to
 * the base class.
 */
package i2cBootloaderController;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MemoryModel;

/**
 * Writes the program memory over UART, one write block a frame.
 */
public class CommandWriteDeviceFlashUART extends ACommandBase
{

    /**
     * Read only when executeChain runs, so the model may still be filled after the command is
     * built.
     */
    private final MemoryModel memoryModel;

    public CommandWriteDeviceFlashUART(InputStream inputStream, OutputStream outputStream, MemoryModel memoryModel)
    {
        super(inputStream, outputStream);
        this.memoryModel = memoryModel;
    }

    @Override
    public void executeChain() throws TransactionFailureException
    {
        writeFlash(memoryModel);
    }

}
