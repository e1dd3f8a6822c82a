package i2cBootloaderController;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MCU32MemoryModel;

/**
 * CommandChecksumMCU32 over the USB link, whose streams carry the same frames in HID reports.
 */
public class CommandChecksumUSBMCU32 extends CommandChecksumMCU32
{

    public CommandChecksumUSBMCU32(InputStream inputStream, OutputStream outputStream, MCU32MemoryModel memory)
    {
        super(inputStream, outputStream, memory);
    }

}
