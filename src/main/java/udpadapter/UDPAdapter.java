/*
 * Carries bytes to and from a device over UDP through the two streams of CommunicationsInterface.
 * The output stream collects writes in frame, and flush sends them as one datagram to the peer
 * that connect fixed. The input stream hands out the bytes of one received datagram at a time from
 * the shared received buffer, with position and count marking what is left. setIpAddress and
 * setPort must be called before connect, and the streams work only between connect and disconnect.
 */
package udpadapter;

import com.microchip.scf.CommunicationsInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

/**
 * A link to a device at an IP address and port over UDP. What is written to the output stream goes
 * out as one datagram on flush; the input stream reads the bytes of the datagrams received.
 */
public class UDPAdapter implements CommunicationsInterface
{

    private String ipAddress;
    private int port;
    private int timeOut = 1000;
    /**
     * Null until connect and again after disconnect.
     */
    private DatagramSocket socket;

    /**
     * 65536 bytes holds any UDP payload, so receive never cuts a datagram short.
     */
    private final byte[] received = new byte[65536];
    /**
     * position is the next unread index and count is the length of the last datagram; equal values
     * mean the buffer is drained, and count - position bytes remain.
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
                try
                {
                    // Polls for 1 ms rather than 0, because a socket time-out of 0 waits without
                    // limit.
                    receive(1);
                }
                catch (SocketTimeoutException ex)
                {
                    return 0;
                }
            }
            return count - position;
        }

        @Override
        public int read() throws IOException
        {
            if (position == count)
            {
                // Waits up to timeOut; if nothing arrives, the SocketTimeoutException from receive
                // reaches the caller.
                receive(timeOut);
            }
            return received[position++] & 0xFF;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException
        {
            if (length == 0)
            {
                return 0;
            }
            if (position == count)
            {
                receive(timeOut);
            }
            // A read never spans datagrams: with a 10-byte datagram and a length of 4, calls
            // return 4, 4, then 2 before the next receive.
            int taken = Math.min(length, count - position);
            System.arraycopy(received, position, buffer, offset, taken);
            position += taken;
            return taken;
        }
    };

    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

    private final OutputStream outputStream = new OutputStream()
    {
        @Override
        public void write(int value)
        {
            frame.write(value);
        }

        @Override
        public void flush() throws IOException
        {
            // An empty frame sends nothing, so flushing twice sends no empty datagram.
            if (frame.size() > 0)
            {
                byte[] data = frame.toByteArray();
                // The frame is cleared before send, so even if send throws, the next flush holds
                // only newer bytes.
                frame.reset();
                // No address is given because the connected socket sends to the peer set in
                // connect.
                socket.send(new DatagramPacket(data, data.length));
            }
        }
    };

    public void setIpAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public void setTimeOut(int timeOut)
    {
        // Milliseconds each blocking read waits for a datagram; 0 means wait without limit.
        this.timeOut = timeOut;
    }

    /**
     * Waits up to waitMillis for the next datagram; SocketTimeoutException when none came.
     */
    private void receive(int waitMillis) throws IOException
    {
        DatagramPacket packet = new DatagramPacket(received, received.length);
        socket.setSoTimeout(waitMillis);
        socket.receive(packet);
        // A new datagram replaces whatever was left unread of the previous one.
        position = 0;
        count = packet.getLength();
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

    /**
     * @return no names: the peer is set by address and port
     */
    @Override
    public String[] getAttachedDevices() throws IOException
    {
        return new String[0];
    }

    /**
     * Not used: the peer is set by address and port.
     */
    @Override
    public void setDeviceName(String deviceName)
    {
    }

    @Override
    public void connect() throws IOException
    {
        // Binds to a free local port; connecting then limits sending and receiving to the given
        // address and port.
        socket = new DatagramSocket();
        socket.connect(new InetSocketAddress(ipAddress, port));
        // Clears unread bytes and unsent writes from any earlier connection.
        position = 0;
        count = 0;
        frame.reset();
    }

    @Override
    public void disconnect() throws IOException
    {
        if (socket != null)
        {
            socket.close();
            // Cleared so that calling disconnect again does nothing.
            socket = null;
        }
    }

}
