package i2cBootloaderController;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MCU32MemoryModel;

/**
 * CommandEraseDeviceMCU32 over the USB link, whose streams carry the same frames in HID reports.
 */
public class CommandEraseDeviceUSBMCU32 extends CommandEraseDeviceMCU32
{

    public CommandEraseDeviceUSBMCU32(InputStream inputStream, OutputStream outputStream, MCU32MemoryModel memory)
    {
        super(inputStream, outputStream, memory);
    }

}
