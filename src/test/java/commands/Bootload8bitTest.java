/*
 * Runs the 8-bit jobs end to end against BootloaderDeviceStandIn. model() writes HEX to a temp
 * file and builds a UBootModel with EEPROM and configuration-word programming enabled.
 * uartBootload connects that model to the device's host streams, and i2cBootload connects it
 * through MCPUSBI2CBridgeAdapter to an Mcp2221Peer that serves the device. After execute(),
 * assertHoldsTheFile reads sample bytes back. The other tests cover sizes taken from the device's
 * reply, the erase count on repeated runs, one checksum per I2C run, and failure on a bridge error
 * status.
 */
package commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import device.BootloaderDeviceStandIn;
import device.Mcp2221Peer;

import exceptionclasses.TransactionFailureException;

import i2cReadWriteStopXferFunctions.MCPUSBI2CBridgeAdapter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import unified.bootloader.model.UBootModel;

/**
 * The 8-bit jobs, as the program builds them, against the device stand-in: over UART streams
 * (BootloadDFUFED) and over I2C through the MCP2221 bridge adapter and peer (BootloadI2CDFUFED).
 */
class Bootload8bitTest
{

    // Flash at 0x300 and 0x350 (two write blocks), config words at 0x300000, EEPROM at 0xF00000.
    private static final String HEX = String.join("\n",
            ":100300000102030405060708090A0B0C0D0E0F1065",
            ":02035000A55AAC",
            ":020000040030CA",
            ":020000001234B8",
            ":0200000400F00A",
            ":02000000EE010F",
            ":00000001FF");

    /**
     * Each test gets a fresh folder. Every call to model() rewrites the same app.hex with the same
     * text, so two models in one test share the file.
     */
    @TempDir
    Path folder;

    private UBootModel model(String family) throws Exception
    {
        UBootModel model = new UBootModel();
        model.setDeviceName("stand-in");
        // Files.writeString returns the path it wrote, and its text form becomes the model's file
        // name.
        model.ubootPojo.setFileName(Files.writeString(folder.resolve("app.hex"), HEX).toString());
        model.ubootPojo.setDeviceArchitecture(family);
        model.ubootPojo.setProgramEEData("Enabled");
        model.ubootPojo.setProgramConfigurationWords("Enabled");
        return model;
    }

    private static void assertHoldsTheFile(BootloaderDeviceStandIn device)
    {
        // Each pair is an address and its expected byte. 0x30F is the sixteenth byte of the first
        // record, and 0x310, the byte just past that record, must read 0xFF.
        int[][] expected = {{0x300, 0x01}, {0x30F, 0x10}, {0x310, 0xFF}, {0x350, 0xA5}, {0x351, 0x5A},
                {0x300000, 0x12}, {0x300001, 0x34}, {0xF00000, 0xEE}, {0xF00001, 0x01}};
        for (int[] pair : expected)
        {
            // The message names the address in hex, so a failure shows which byte differed.
            assertEquals(pair[1], device.read(pair[0]), String.format("byte at 0x%X", pair[0]));
        }
    }

    private static BootloadDFUFED uartBootload(BootloaderDeviceStandIn device, UBootModel model)
    {
        // The model reaches the device through its host streams, with no serial port involved.
        model.injectInputStream(device.hostInputStream());
        model.injectOutputStream(device.hostOutputStream());
        BootloadDFUFED bootload = new BootloadDFUFED();
        bootload.setDataModel(model);
        return bootload;
    }

    @ParameterizedTest
    @ValueSource(strings = {"PIC16", "PIC18"})
    void uartRunLeavesTheFileInTheDevice(String family) throws Exception
    {
        BootloaderDeviceStandIn device = new BootloaderDeviceStandIn(family);

        uartBootload(device, model(family)).execute();

        assertHoldsTheFile(device);
    }

    /**
     * A row of 128 bytes or more is a negative Java byte in the version reply.
     */
    @Test
    void sizesOf128BytesAreReadOverUartAndI2C() throws Exception
    {
        // The second and third constructor values are the erase and write sizes, here 128 each,
        // which is 0x80 and a negative value as a signed byte.
        BootloaderDeviceStandIn device = new BootloaderDeviceStandIn("PIC18", 128, 128);
        UBootModel model = model("PIC18");

        uartBootload(device, model).execute();

        assertHoldsTheFile(device);
        // "0x80" shows that the size from the reply was read unsigned; a signed read would give a
        // negative size.
        assertEquals("0x80", model.ubootPojo.getByteAlignedEraseRowSize());
        // A fresh device and a fresh model make the I2C path read the 128-byte sizes on its own.
        BootloaderDeviceStandIn i2cDevice = new BootloaderDeviceStandIn("PIC18", 128, 128);
        i2cBootload(new Mcp2221Peer(i2cDevice), model("PIC18")).execute();
        assertHoldsTheFile(i2cDevice);
    }

    /**
     * A PIC16 run keeps the device's FL_ER (32 words here, FL_WR 16) as the erase row of the next
     * run: (0x4000 - 0x300) / 64 bytes = 244 rows each time.
     */
    @Test
    void pic16EraseRowComesFromFlEr() throws Exception
    {
        BootloaderDeviceStandIn device = new BootloaderDeviceStandIn("PIC16", 32, 16);
        UBootModel model = model("PIC16");
        BootloaderDeviceStandIn i2cDevice = new BootloaderDeviceStandIn("PIC16", 32, 16);
        UBootModel i2cModel = model("PIC16");

        // Both models are reused across the two runs, so the second run starts with whatever row
        // size the first one stored; 244 rows on each run shows that the stored size is the
        // device's FL_ER.
        for (int run = 0; run < 2; run++)
        {
            uartBootload(device, model).execute();
            i2cBootload(new Mcp2221Peer(i2cDevice), i2cModel).execute();
        }

        for (BootloaderDeviceStandIn served : List.of(device, i2cDevice))
        {
            // Only the erase lines are compared, in order: exactly one per run.
            assertEquals(List.of("erase 0x300 244 rows", "erase 0x300 244 rows"),
                    served.log().stream().filter(line -> line.startsWith("erase")).toList());
        }
    }

    private BootloadI2CDFUFED i2cBootload(Mcp2221Peer bridge, UBootModel model) throws Exception
    {
        MCPUSBI2CBridgeAdapter adapter = new MCPUSBI2CBridgeAdapter();
        adapter.setI2CAddress((byte) 0x20);
        adapter.setBitrate(100);
        // The adapter's lower-level transfers go to the peer, which answers them from the device
        // it wraps.
        adapter.setLowerLevelCommunicationsInterface(bridge);
        // Once the I2C interface is injected, the job talks to the device through the adapter
        // rather than through streams.
        model.injectI2CCommunicationInterface(adapter);
        BootloadI2CDFUFED bootload = new BootloadI2CDFUFED();
        bootload.setDataModel(model);
        return bootload;
    }

    @Test
    void i2cRunThroughTheBridgeLeavesTheFileInTheDevice() throws Exception
    {
        BootloaderDeviceStandIn device = new BootloaderDeviceStandIn("PIC18");

        UBootModel model = model("PIC18");
        // 64-byte blocks make frames longer than one I2C write report.
        model.ubootPojo.setWriteBlockSize("0x40");
        model.ubootPojo.setByteAlignedEraseRowSize("0x40");

        i2cBootload(new Mcp2221Peer(device), model).execute();

        assertHoldsTheFile(device);
        // Exactly one checksum entry shows the run asked for the checksum once, even though its
        // frames were split across reports.
        assertEquals(1, device.log().stream().filter(line -> line.startsWith("checksum")).count());
    }

    @Test
    void bridgeErrorStatusFailsTheRun() throws Exception
    {
        Mcp2221Peer bridge = new Mcp2221Peer(new BootloaderDeviceStandIn("PIC18"));
        // The fail flag makes the peer report an error status, which the run must turn into a
        // failure.
        bridge.fail = true;

        // The job is built inside the lambda, so assertThrows catches the exception whether it
        // comes from the setup or from execute().
        assertThrows(TransactionFailureException.class, () -> i2cBootload(bridge, model("PIC18")).execute());
    }

}
