package i2cBootloaderController;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MCU32MemoryModel;

/**
 * CommandWriteDeviceFlashMCU32 over the USB link, whose streams carry the same frames in HID reports.
 */
public class CommandWriteDeviceFlashUSBMCU32 extends CommandWriteDeviceFlashMCU32
{

    public CommandWriteDeviceFlashUSBMCU32(InputStream inputStream, OutputStream outputStream, MCU32MemoryModel memory)
    {
        super(inputStream, outputStream, memory);
    }

}
