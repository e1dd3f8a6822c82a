/*
 * Adapts a jssc SerialPort to the CommunicationsInterface streams. The settings fields and device
 * name are read only by connect, which opens a new port each time, so set them first. The two
 * streams are fixed objects that reach whatever port is open when called; they need connect to
 * have run, and after disconnect clears the port they throw NullPointerException.
 */
package uartjsscadapter;

import com.microchip.scf.CommunicationsInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;
import jssc.SerialPortTimeoutException;

/**
 * A link to a device over a serial port (jssc). connect opens the named port with the baud rate,
 * data bits, stop bits and parity stored here; reads wait up to the time-out.
 */
public class JSSCSerialPortAdapter implements CommunicationsInterface
{

    /**
     * Public and read only in connect, so a change affects the next connect, not an open port.
     */
    public int baudRate = 9600;
    public int dataBits = 8;
    public int stopBits = 1;
    private boolean parity;
    /**
     * Milliseconds each read waits for its bytes before failing.
     */
    private int timeOut = 1000;
    private String deviceName;
    private SerialPort serialPort;

    private final InputStream inputStream = new InputStream()
    {
        @Override
        public int available() throws IOException
        {
            try
            {
                return serialPort.getInputBufferBytesCount();
            }
            catch (SerialPortException ex)
            {
                throw new IOException(ex.getMessage(), ex);
            }
        }

        @Override
        public int read() throws IOException
        {
            // Returns 0 to 255; a time-out throws IOException instead of returning -1.
            return readBytes(1)[0] & 0xFF;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException
        {
            if (length == 0)
            {
                return 0;
            }
            // Waits for at least one byte, then takes no more than are already buffered: with 10
            // asked and 3 buffered it returns 3; with none buffered it waits for 1.
            byte[] data = readBytes(Math.max(1, Math.min(length, available())));
            System.arraycopy(data, 0, buffer, offset, data.length);
            return data.length;
        }
    };

    private final OutputStream outputStream = new OutputStream()
    {
        @Override
        public void write(int value) throws IOException
        {
            write(new byte[] {(byte) value}, 0, 1);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException
        {
            try
            {
                // jssc takes a whole array, so the slice is copied; a false result becomes an
                // IOException.
                if (!serialPort.writeBytes(Arrays.copyOfRange(buffer, offset, offset + length)))
                {
                    throw new IOException("Write to " + deviceName + " failed");
                }
            }
            catch (SerialPortException ex)
            {
                throw new IOException(ex.getMessage(), ex);
            }
        }
    };

    private byte[] readBytes(int count) throws IOException
    {
        try
        {
            // A port error and a time-out both become IOException, so callers never see -1.
            return serialPort.readBytes(count, timeOut);
        }
        catch (SerialPortException | SerialPortTimeoutException ex)
        {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    public void setTimeOut(int timeOut)
    {
        this.timeOut = timeOut;
    }

    public void setParity(boolean parity)
    {
        this.parity = parity;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public int getBaudRate()
    {
        return baudRate;
    }

    public int getStopBits()
    {
        return stopBits;
    }

    public boolean getParity()
    {
        return parity;
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
        return inputStream;
    }

    @Override
    public OutputStream getOutputStream() throws IOException
    {
        return outputStream;
    }

    @Override
    public String[] getAttachedDevices() throws IOException
    {
        return SerialPortList.getPortNames();
    }

    @Override
    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    /**
     * Opens the port; parity, when set, is even.
     */
    @Override
    public void connect() throws IOException
    {
        // A new SerialPort each call, opened on the name set by setDeviceName.
        serialPort = new SerialPort(deviceName);
        try
        {
            serialPort.openPort();
            // Parity true gives even, false none; dataBits and stopBits go to setParams as stored.
            serialPort.setParams(baudRate, dataBits, stopBits, parity ? SerialPort.PARITY_EVEN : SerialPort.PARITY_NONE);
        }
        catch (SerialPortException ex)
        {
            // Closes a port opened before setParams failed, so a failed connect leaves no open
            // port and serialPort null.
            disconnect();
            throw new IOException(ex.getMessage(), ex);
        }
    }

    @Override
    public void disconnect() throws IOException
    {
        try
        {
            // Does nothing to the port when never connected or already closed.
            if (serialPort != null && serialPort.isOpened())
            {
                serialPort.closePort();
            }
        }
        catch (SerialPortException ex)
        {
            throw new IOException(ex.getMessage(), ex);
        }
        finally
        {
            // Cleared even when closing fails, so the next connect starts from a new SerialPort.
            serialPort = null;
        }
    }

}
