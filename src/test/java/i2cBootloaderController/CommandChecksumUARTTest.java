/*
 * Runs CommandChecksumUART's chain against a fresh PIC18 BootloaderDeviceStandIn whose memory
 * lacks the byte put in the model, and expects the checksum mismatch failure.
 */
package i2cBootloaderController;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import device.BootloaderDeviceStandIn;

import exceptionclasses.TransactionFailureException;

import i2cBootloaderModel.DeviceArchitecture;

import org.junit.jupiter.api.Test;

import readFileModel.MemoryModel;

/**
 * The checksum step fails when the device holds other bytes than the memory model.
 */
class CommandChecksumUARTTest
{

    @Test
    void deviceSumOtherThanTheModelsFails()
    {
        BootloaderDeviceStandIn device = new BootloaderDeviceStandIn("PIC18");
        MemoryModel memory = new MemoryModel(DeviceArchitecture.PIC18);
        // The offset and size must be set before createProgramMemoryMap, which builds the map the
        // put below writes into.
        memory.setbyteAlignedbootloaderOffset(0x300);
        memory.setbyteAlignedprogramMemorySize(0x400);
        memory.createProgramMemoryMap();
        memory.put(0x300, (byte) 0x12);
        CommandChecksumUART checksum = new CommandChecksumUART(device.hostInputStream(), device.hostOutputStream(), memory);
        // A short timeout and a single retry make the failing chain end quickly.
        checksum.setTimeout(100);
        checksum.setRetryCount(1);

        TransactionFailureException failure = assertThrows(TransactionFailureException.class, checksum::executeChain);
        // Passing the message as the assertion message shows the real text if the wording differs.
        assertTrue(failure.getMessage().contains("Checksum mismatch"), failure.getMessage());
    }

}
