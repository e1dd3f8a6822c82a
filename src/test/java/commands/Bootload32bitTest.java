/*
 * Runs the 32-bit bootload jobs end to end against a BootloaderDeviceStandIn. Each test writes an
 * Intel hex image into the temp folder, points the UBootModel32bit's file name at it and wires the
 * model's streams to the device, either over a loopback UDP socket through UDPAdapter or straight
 * through the device's host streams. It then calls execute() and reads device memory back with
 * assertHolds. The last test aims the adapter at a port nobody serves and expects a
 * TransactionFailureException.
 */
package commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import device.BootloaderDeviceStandIn;

import exceptionclasses.TransactionFailureException;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import udpadapter.UDPAdapter;

import unified.bootloader.model32bit.UBootModel32bit;

/**
 * The 32-bit jobs: BootloadDFUFED32bit over UDP and BootloadUSBDFUFED32bit over streams, against
 * the device stand-in.
 */
class Bootload32bitTest
{

    @TempDir
    Path folder;

    /**
     * A hex file with 16 bytes at 0x9D000000 and 8 at 0x9D01FFF8 (two extended linear address
     * records), each byte first + its index.
     */
    private String hexFile(String name, int first) throws Exception
    {
        StringBuilder data = new StringBuilder();
        // Each data byte is masked to 8 bits, so a large first value wraps; first 0x10 gives the
        // text "101112…1F".
        for (int i = 0; i < 16; i++)
        {
            data.append(String.format("%02X", (first + i) & 0xFF));
        }
        // Two type-4 records set the upper 16 address bits: "9D00" plus offset 0 puts the 16 bytes
        // at 0x9D000000, and "9D01" plus offset 0xFFF8 puts the next bytes at 0x9D01FFF8.
        // substring(0, 16) is 16 hex characters, so the second region holds the first 8 bytes and
        // ends at 0x9D01FFFF. The type-1 record ends the file.
        String text = record(4, 0, "9D00") + record(0, 0, data.toString()) + record(4, 0, "9D01")
                + record(0, 0xFFF8, data.substring(0, 16)) + record(1, 0, "");
        Path file = folder.resolve(name);
        Files.writeString(file, text);
        return file.toString();
    }

    private static String record(int type, int offset, String data)
    {
        // The count is the number of hex characters halved, with a 4-digit offset and a 2-digit
        // type; record(4, 0, "9D00") gives the body "020000049D00".
        String body = String.format("%02X%04X%02X%s", data.length() / 2, offset, type, data);
        int sum = 0;
        // The checksum is the two's complement of the low byte of the byte sum: 0x02+0x04+0x9D =
        // 0xA3, and -0xA3 & 0xFF = 0x5D, so the line is ":020000049D005D".
        for (int i = 0; i < body.length(); i += 2)
        {
            sum += Integer.parseInt(body.substring(i, i + 2), 16);
        }
        return String.format(":%s%02X%n", body, -sum & 0xFF);
    }

    private static void assertHolds(BootloaderDeviceStandIn device, int first)
    {
        for (int i = 0; i < 16; i++)
        {
            // The L suffix is needed: as an int, 0x9D000000 is negative and would widen to a
            // different long address.
            assertEquals((first + i) & 0xFF, device.read(0x9D000000L + i));
        }
        for (int i = 0; i < 8; i++)
        {
            assertEquals((first + i) & 0xFF, device.read(0x9D01FFF8L + i));
        }
    }

    private static UBootModel32bit connectUdp(int port) throws Exception
    {
        UDPAdapter adapter = new UDPAdapter();
        adapter.setIpAddress("127.0.0.1");
        adapter.setPort(port);
        // The timeout bounds how long the model waits for a reply, which lets the no-answer test
        // end in a failure.
        adapter.setTimeOut(500);
        adapter.connect();
        UBootModel32bit model = new UBootModel32bit();
        // The model writes commands to the adapter's output stream and reads the device's replies
        // from its input stream.
        model.injectInputStream(adapter.getInputStream());
        model.injectOutputStream(adapter.getOutputStream());
        return model;
    }

    @Test
    void programsTheImageOverUdpThenAnotherImage() throws Exception
    {
        BootloaderDeviceStandIn device = new BootloaderDeviceStandIn("PIC32");
        // Port 0 lets the system pick a free loopback port; try-with-resources closes the socket
        // when the test ends.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1")))
        {
            Thread server = new Thread(() -> device.serveUdp(socket));
            // As a daemon thread, a server still blocked in serveUdp cannot keep the JVM alive.
            server.setDaemon(true);
            server.start();
            UBootModel32bit model = connectUdp(socket.getLocalPort());
            BootloadDFUFED32bit bootload = new BootloadDFUFED32bit();
            bootload.setDataModel(model);

            model.ubootPojo32Bit.setFileName(hexFile("first.hex", 0x10));
            bootload.execute();
            assertHolds(device, 0x10);

            // The same job and model run a second time; the new byte values show the device was
            // rewritten, not left holding the first image.
            model.ubootPojo32Bit.setFileName(hexFile("second.hex", 0xA0));
            bootload.execute();
            assertHolds(device, 0xA0);
            // 0x9D01FFC0 is 0x9D01FFF8 rounded down to a 64-byte boundary, the row that the second
            // region falls in.
            assertTrue(device.log().contains("erase 0x9D01FFC0 1 rows"));
        }
    }

    @Test
    void programsTheImageOverUsbStreams() throws Exception
    {
        BootloaderDeviceStandIn device = new BootloaderDeviceStandIn("PIC32");
        UBootModel32bit model = new UBootModel32bit();
        // No network is involved: the model talks to the device's host streams directly.
        model.injectInputStream(device.hostInputStream());
        model.injectOutputStream(device.hostOutputStream());
        model.ubootPojo32Bit.setFileName(hexFile("usb.hex", 0x40));
        BootloadUSBDFUFED32bit bootload = new BootloadUSBDFUFED32bit();
        bootload.setDataModel(model);

        bootload.execute();

        assertHolds(device, 0x40);
    }

    @Test
    void failsWhenNothingAnswersOverUdp() throws Exception
    {
        int port;
        // Opening and closing a socket yields a loopback port that is free afterwards, so no reply
        // ever comes from it.
        try (DatagramSocket unused = new DatagramSocket(0, InetAddress.getByName("127.0.0.1")))
        {
            port = unused.getLocalPort();
        }
        UBootModel32bit model = connectUdp(port);
        model.ubootPojo32Bit.setFileName(hexFile("none.hex", 0));
        BootloadDFUFED32bit bootload = new BootloadDFUFED32bit();
        bootload.setDataModel(model);

        assertThrows(TransactionFailureException.class, bootload::execute);
    }

}
