package i2cBootloaderController;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MCU32MemoryModel;

/**
 * CommandReadVersionProtocolUARTMCU32 over the USB link, whose streams carry the same frames in HID reports.
 */
public class CommandReadVersionProtocolUSBMCU32 extends CommandReadVersionProtocolUARTMCU32
{

    public CommandReadVersionProtocolUSBMCU32(InputStream inputStream, OutputStream outputStream, MCU32MemoryModel memory)
    {
        super(inputStream, outputStream, memory);
    }

}
