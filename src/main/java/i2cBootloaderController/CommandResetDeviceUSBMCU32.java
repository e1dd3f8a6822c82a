package i2cBootloaderController;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MCU32MemoryModel;

/**
 * CommandResetDeviceMCU32 over the USB link, whose streams carry the same frames in HID reports.
 */
public class CommandResetDeviceUSBMCU32 extends CommandResetDeviceMCU32
{

    public CommandResetDeviceUSBMCU32(InputStream inputStream, OutputStream outputStream, MCU32MemoryModel memory)
    {
        super(inputStream, outputStream, memory);
    }

}
