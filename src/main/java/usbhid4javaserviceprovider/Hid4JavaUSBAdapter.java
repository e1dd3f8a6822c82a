/*
 * Moves bytes to and from a USB HID device through hid4java in 64-byte reports. connect opens the
 * attached device whose product id, written as "0x" and four upper-case hex digits, equals the set
 * name. The input stream then serves one report at a time from report, with position and count
 * marking what is left. The output stream buffers writes until flush splits them into reports.
 * Device reads and writes go through device(), so using the streams while not connected gives an
 * IOException.
 */
package usbhid4javaserviceprovider;

import com.microchip.scf.CommunicationsInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.hid4java.HidDevice;
import org.hid4java.HidManager;
import org.hid4java.HidServices;
import org.hid4java.HidServicesSpecification;

/**
 * A link to a USB HID device (hid4java), named by its product id ("0x00DD"). The streams travel in
 * 64-byte reports: what is written goes out on flush, padded with zeros; reads return the bytes of
 * the reports received and wait up to the time-out.
 */
public class Hid4JavaUSBAdapter implements CommunicationsInterface
{

    private static final int REPORT_SIZE = 64;

    private int timeOut = 1000;
    private String deviceName;
    private HidDevice hidDevice;

    private final byte[] report = new byte[REPORT_SIZE];
    /**
     * position is the next unread index and count is the number of bytes in the last report; equal
     * values mean the buffer is drained.
     */
    private int position;
    private int count;

    private final InputStream inputStream = new InputStream()
    {
        @Override
        public int available() throws IOException
        {
            if (position == count)
            {
                // A wait of 0 only checks for a pending report without blocking; if none is
                // pending, count becomes 0 and available reports 0.
                receive(0);
            }
            return count - position;
        }

        @Override
        public int read() throws IOException
        {
            awaitReport();
            return report[position++] & 0xFF;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException
        {
            if (length == 0)
            {
                return 0;
            }
            awaitReport();
            // A read never spans reports: from a 64-byte report, reads of 50 return 50, then 14.
            int taken = Math.min(length, count - position);
            System.arraycopy(report, position, buffer, offset, taken);
            position += taken;
            return taken;
        }
    };

    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    private final OutputStream outputStream = new OutputStream()
    {
        @Override
        public void write(int value)
        {
            written.write(value);
        }

        @Override
        public void flush() throws IOException
        {
            byte[] data = written.toByteArray();
            written.reset();
            // 100 buffered bytes go out as bytes 0..63, then as bytes 64..99 followed by 36 zeros.
            // An empty buffer sends nothing.
            for (int index = 0; index < data.length; index += REPORT_SIZE)
            {
                byte[] out = Arrays.copyOf(Arrays.copyOfRange(data, index, Math.min(index + REPORT_SIZE, data.length)), REPORT_SIZE);
                // Sends a full report with report id 0; a negative result is the library's error
                // signal.
                if (device().write(out, REPORT_SIZE, (byte) 0) < 0)
                {
                    throw new IOException(hidDevice.getLastErrorMessage());
                }
            }
        }
    };

    public void setTimeOut(int timeOut)
    {
        this.timeOut = timeOut;
    }

    /**
     * Takes the next report into the buffer if one comes within waitMillis.
     */
    private void receive(int waitMillis) throws IOException
    {
        int read = device().read(report, waitMillis);
        if (read < 0)
        {
            throw new IOException(hidDevice.getLastErrorMessage());
        }
        position = 0;
        count = read;
    }

    /**
     * The open device; the streams are valid between connect and disconnect only.
     */
    private HidDevice device() throws IOException
    {
        if (hidDevice == null)
        {
            throw new IOException("HID device " + deviceName + " is not connected");
        }
        return hidDevice;
    }

    private void awaitReport() throws IOException
    {
        if (position == count)
        {
            receive(timeOut);
            // A count of 0 after the wait means no report arrived, and this is thrown as an error
            // instead of returning -1.
            if (count == 0)
            {
                throw new IOException("No report from " + deviceName + " within " + timeOut + " ms");
            }
        }
    }

    private static HidServices services()
    {
        HidServicesSpecification specification = new HidServicesSpecification();
        specification.setAutoStart(false);
        return HidManager.getHidServices(specification);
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
        List<HidDevice> devices = services().getAttachedHidDevices();
        String[] names = new String[devices.size()];
        for (int index = 0; index < names.length; index++)
        {
            names[index] = productId(devices.get(index));
        }
        return names;
    }

    private static String productId(HidDevice device)
    {
        // For example, product id 60 becomes "0x003C". connect compares against this text exactly,
        // so a name with lower-case hex never matches.
        return String.format("0x%04X", device.getProductId());
    }

    @Override
    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    @Override
    public void connect() throws IOException
    {
        for (HidDevice device : services().getAttachedHidDevices())
        {
            // Only the first matching device is opened.
            if (productId(device).equals(deviceName))
            {
                if (!device.open())
                {
                    throw new IOException(device.getLastErrorMessage());
                }
                hidDevice = device;
                // Drops unread and unsent bytes left from an earlier connection.
                position = 0;
                count = 0;
                written.reset();
                return;
            }
        }
        // Reached when no attached device matches, including when the name is null.
        throw new IOException("No HID device with product id " + deviceName);
    }

    @Override
    public void disconnect() throws IOException
    {
        if (hidDevice != null && !hidDevice.isClosed())
        {
            hidDevice.close();
        }
        // Cleared even if the device was already closed, so later stream use fails in device().
        hidDevice = null;
    }

}
