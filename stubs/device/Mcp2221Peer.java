package device;

import com.microchip.scf.CommunicationsInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;

/**
 * Stands in for an MCP2221 USB-I2C bridge with the bootloader device behind it, for tests: the
 * lower-level link that MCPUSBI2CBridgeAdapter writes its 64-byte HID command reports to. Each
 * report is answered at once (on flush, or when 64 bytes are in) with a 64-byte answer in the input
 * stream; a complete I2C write (0x90 reports) goes to device.serve, and its reply is served to the
 * following read (0x91, then 0x40 reports). No threads.
 */
public class Mcp2221Peer implements CommunicationsInterface
{

    /**
     * When set, every answer carries a failure status.
     */
    public boolean fail;

    private final BootloaderDeviceStandIn device;
    private final ByteArrayOutputStream report = new ByteArrayOutputStream();
    private final ArrayDeque<Byte> answers = new ArrayDeque<>();
    private ByteArrayOutputStream frame;
    private byte[] reply = new byte[0];
    private int replyPosition;
    private int readRemaining;

    private final OutputStream outputStream = new OutputStream()
    {
        @Override
        public void write(int value)
        {
            report.write(value);
            if (report.size() == 64)
            {
                flush();
            }
        }

        @Override
        public void flush()
        {
            if (report.size() > 0)
            {
                byte[] answer = answer(report.toByteArray());
                report.reset();
                for (byte value : answer)
                {
                    answers.add(value);
                }
            }
        }
    };

    private final InputStream inputStream = new InputStream()
    {
        @Override
        public int read()
        {
            return answers.isEmpty() ? -1 : answers.poll() & 0xFF;
        }

        @Override
        public int available()
        {
            return answers.size();
        }
    };

    public Mcp2221Peer(BootloaderDeviceStandIn device)
    {
        this.device = device;
    }

    private byte[] answer(byte[] request)
    {
        byte[] answer = new byte[64];
        answer[0] = request[0];
        int length = (request[1] & 0xFF) | (request[2] & 0xFF) << 8;
        if (fail)
        {
            answer[1] = 0x01;
        }
        else if (request[0] == 0x10)
        {
            answer[3] = request[3];
        }
        else if (request[0] == (byte) 0x90)
        {
            if (frame == null)
            {
                frame = new ByteArrayOutputStream();
            }
            frame.write(request, 4, Math.min(60, length - frame.size()));
            if (frame.size() == length)
            {
                reply = device.serve(frame.toByteArray());
                replyPosition = 0;
                frame = null;
            }
        }
        else if (request[0] == (byte) 0x91)
        {
            readRemaining = length;
        }
        else if (request[0] == 0x40)
        {
            int count = Math.min(60, readRemaining);
            answer[3] = (byte) count;
            for (int i = 0; i < count; i++)
            {
                answer[4 + i] = replyPosition < reply.length ? reply[replyPosition++] : (byte) 0xFF;
            }
            readRemaining -= count;
        }
        return answer;
    }

    @Override
    public InputStream getInputStream()
    {
        return inputStream;
    }

    @Override
    public OutputStream getOutputStream()
    {
        return outputStream;
    }

    @Override
    public String[] getAttachedDevices()
    {
        return new String[] {"MCP2221"};
    }

    @Override
    public void setDeviceName(String deviceName)
    {
    }

    @Override
    public void connect()
    {
    }

    @Override
    public void disconnect()
    {
    }

}
