/*
 * Carries I2C writes and reads as fixed 64-byte reports over the streams of a lower-level link,
 * each report answered by one 64-byte reply that answer checks. A write splits its payload into
 * reports of up to 60 bytes. A read sends one request, then polls for data until the asked length
 * has arrived. A speed set by setBitrate is sent once, ahead of the next transfer; the link and
 * address must be set before the first transfer.
 */
package i2cReadWriteStopXferFunctions;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * I2C transfers through an MCP2221 USB-I2C bridge: each transfer travels as the bridge's 64-byte
 * HID command reports (set speed, I2C write, I2C read, get I2C data), written to and answered on
 * the streams of the lower-level link.
 */
public class MCPUSBI2CBridgeAdapter implements I2CSoftwareLibraryCommunicationsInterface
{

    private static final int STATUS_SET_PARAMETERS = 0x10;
    private static final int I2C_WRITE_DATA = 0x90;
    private static final int I2C_READ_DATA = 0x91;
    private static final int GET_I2C_DATA = 0x40;
    private static final int SET_SPEED = 0x20;
    private static final int REPORT_SIZE = 64;
    private static final int DATA_PER_REPORT = 60;

    private CommunicationsInterface lowerLevelInterface;
    /**
     * Seven-bit address; reports carry it shifted left one bit, bit 0 clear to write and set to
     * read, so 0x50 becomes 0xA0 or 0xA1.
     */
    private byte address;
    private int bitrate;
    /**
     * Cleared only after the bridge accepts the speed, so a refused speed is sent again with the
     * next transfer.
     */
    private boolean speedPending;

    @Override
    public void setLowerLevelCommunicationsInterface(CommunicationsInterface lowerLevelInterface)
    {
        this.lowerLevelInterface = lowerLevelInterface;
    }

    @Override
    public void setI2CAddress(byte address)
    {
        this.address = address;
    }

    /**
     * The bridge is given the rate with the next transfer.
     */
    @Override
    public void setBitrate(int bitrate)
    {
        this.bitrate = bitrate;
        this.speedPending = true;
    }

    @Override
    public void write(byte[] data) throws IOException
    {
        setSpeed();
        int sent = 0;
        // A do-while, so an empty array still sends one report with length 0.
        do
        {
            int count = Math.min(DATA_PER_REPORT, data.length - sent);
            // Each report carries the total length, not its chunk's: a 150-byte write goes as 60,
            // 60 and 30 data bytes, each report saying 150.
            byte[] report = report(I2C_WRITE_DATA, data.length, address << 1);
            // Data starts at byte 4, after the command, two length bytes and the address byte.
            System.arraycopy(data, sent, report, 4, count);
            answer(report);
            sent += count;
        }
        while (sent < data.length);
    }

    @Override
    public byte[] read(int length) throws IOException
    {
        setSpeed();
        // One request covers the whole length; a length of 0 returns an empty array after it.
        answer(report(I2C_READ_DATA, length, address << 1 | 1));
        byte[] data = new byte[length];
        int count = 0;
        while (count < length)
        {
            byte[] reply = answer(report(GET_I2C_DATA, 0, 0));
            int received = reply[3] & 0xFF;
            // Byte 3 gives the chunk size; zero, or more than 60 or than the bytes still due,
            // fails the read instead of overrunning data.
            if (received == 0 || received > Math.min(DATA_PER_REPORT, length - count))
            {
                throw new IOException("MCP2221 I2C read returned " + received + " bytes");
            }
            System.arraycopy(reply, 4, data, count, received);
            count += received;
        }
        return data;
    }

    private void setSpeed() throws IOException
    {
        if (speedPending)
        {
            byte[] report = report(STATUS_SET_PARAMETERS, 0, 0);
            report[3] = SET_SPEED;
            // The value sent is 12000 / bitrate - 3, so 400 gives 27 and 100 gives 117; a bitrate
            // of 0 throws ArithmeticException here.
            report[4] = (byte) (12000 / bitrate - 3);
            // Besides the echo and status checked in answer, the bridge must repeat SET_SPEED in
            // byte 3.
            if (answer(report)[3] != SET_SPEED)
            {
                throw new IOException("MCP2221 did not take the I2C speed of " + bitrate + " kbit/s");
            }
            speedPending = false;
        }
    }

    private static byte[] report(int command, int length, int addressByte)
    {
        byte[] report = new byte[REPORT_SIZE];
        report[0] = (byte) command;
        // Length goes little-endian in bytes 1 and 2, so 300 becomes 0x2C then 0x01; unused bytes
        // stay 0.
        report[1] = (byte) length;
        report[2] = (byte) (length >> 8);
        report[3] = (byte) addressByte;
        return report;
    }

    /**
     * Sends one report and returns the bridge's answer, failing unless it echoes the command with
     * status 0x00.
     */
    private byte[] answer(byte[] report) throws IOException
    {
        OutputStream outputStream = lowerLevelInterface.getOutputStream();
        outputStream.write(report);
        outputStream.flush();
        InputStream inputStream = lowerLevelInterface.getInputStream();
        byte[] reply = new byte[REPORT_SIZE];
        int count = 0;
        // Short reads are gathered until the whole 64-byte reply is in; end of stream before that
        // fails.
        while (count < REPORT_SIZE)
        {
            int received = inputStream.read(reply, count, REPORT_SIZE - count);
            if (received < 0)
            {
                throw new IOException("MCP2221 did not answer command 0x" + Integer.toHexString(report[0] & 0xFF));
            }
            count += received;
        }
        if (reply[0] != report[0] || reply[1] != 0x00)
        {
            throw new IOException(String.format("MCP2221 command 0x%02X failed (answer 0x%02X, status 0x%02X)",
                    report[0], reply[0], reply[1]));
        }
        return reply;
    }

}
