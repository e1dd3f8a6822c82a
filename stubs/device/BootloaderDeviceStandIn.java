package device;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * Stands in for a microcontroller (PIC16, PIC18 or 32-bit) running the bootloader that
 * com.microchip.mcu8.commandcore.ACommandBase talks to: it answers the version from its family,
 * erases, stores writes, sums checksums over what it holds, and logs each command it served.
 * Address rule: frames carry the addresses the hex file uses for that family, in bytes (a PIC16
 * word address times 2), and the stand-in holds flash, EEPROM and configuration words at those
 * addresses. Reached in-process (serve, or the host streams), over UDP, or from main over a pty.
 */
public class BootloaderDeviceStandIn
{

    private static final int READ_VERSION = 0x00;
    private static final int WRITE_FLASH = 0x02;
    private static final int ERASE_FLASH = 0x03;
    private static final int WRITE_EE = 0x05;
    private static final int WRITE_CONFIG = 0x07;
    private static final int CALC_CHECKSUM = 0x08;
    private static final int RESET_DEVICE = 0x09;

    private final TreeMap<Long, Byte> memory = new TreeMap<>();
    private final byte[] version;
    private final int rowBytes;
    private final List<String> log = new ArrayList<>();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final ArrayDeque<Byte> replies = new ArrayDeque<>();
    private Path dumpFile;

    public BootloaderDeviceStandIn(String family)
    {
        this(family, family.equals("PIC16") ? 32 : 64, family.equals("PIC16") ? 32 : 64);
    }

    /**
     * eraseSize and writeSize are the FL_ER and FL_WR it answers: words on PIC16, bytes otherwise.
     */
    public BootloaderDeviceStandIn(String family, int eraseSize, int writeSize)
    {
        int deviceId = switch (family)
        {
            case "PIC16" -> 0x3000;
            case "PIC18" -> 0x6000;
            case "PIC32" -> 0x3200;
            default -> throw new IllegalArgumentException("family is PIC16, PIC18 or PIC32, not " + family);
        };
        int unit = family.equals("PIC16") ? 2 : 1;
        rowBytes = unit * eraseSize;
        int maxPacket = 9 + unit * writeSize;
        version = new byte[] {1, 1, (byte) maxPacket, (byte) (maxPacket >> 8), 0, 0, (byte) deviceId,
                (byte) (deviceId >> 8), 0, 0, (byte) eraseSize, (byte) writeSize, 0, 0, 0, 0};
    }

    /**
     * Serves one frame without its leading 0x55 and returns the reply in the same form.
     */
    public synchronized byte[] serve(byte[] frame)
    {
        int command = frame[0] & 0xFF;
        int length = (frame[1] & 0xFF) | (frame[2] & 0xFF) << 8;
        boolean unlocked = frame[3] == 0x55 && frame[4] == (byte) 0xAA;
        long address = (frame[5] & 0xFFL) | (frame[6] & 0xFFL) << 8 | (frame[7] & 0xFFL) << 16 | (frame[8] & 0xFFL) << 24;
        byte[] answer = {(byte) 0xFF};
        String line;
        if (command == READ_VERSION)
        {
            answer = version;
            line = "version";
        }
        else if (command == CALC_CHECKSUM)
        {
            int sum = 0;
            for (int i = 0; i < length; i++)
            {
                sum += read(address + i);
            }
            answer = new byte[] {(byte) sum, (byte) (sum >> 8)};
            line = String.format("checksum 0x%X %d bytes = 0x%04X", address, length, sum & 0xFFFF);
        }
        else if (command == RESET_DEVICE)
        {
            answer = new byte[] {0x01};
            line = "reset";
        }
        else if (!isWrite(command) && command != ERASE_FLASH)
        {
            line = String.format("unknown command 0x%02X", command);
        }
        else if (!unlocked)
        {
            line = String.format("refused 0x%02X at 0x%X: no unlock key", command, address);
        }
        else if (command == ERASE_FLASH)
        {
            memory.subMap(address, address + (long) length * rowBytes).clear();
            answer = new byte[] {0x01};
            line = String.format("erase 0x%X %d rows", address, length);
        }
        else
        {
            byte[] data = Arrays.copyOfRange(frame, 9, frame.length);
            for (int i = 0; i < data.length; i++)
            {
                memory.put(address + i, data[i]);
            }
            answer = new byte[] {0x01};
            String area = command == WRITE_FLASH ? "flash" : command == WRITE_EE ? "EEPROM" : "config";
            line = String.format("write %s 0x%X %d bytes", area, address, data.length);
        }
        log.add(line);
        System.out.println(line);
        if (command == RESET_DEVICE && dumpFile != null)
        {
            dump();
        }
        byte[] reply = Arrays.copyOf(frame, 9 + answer.length);
        System.arraycopy(answer, 0, reply, 9, answer.length);
        return reply;
    }

    /**
     * The host's end of an in-process UART link: bytes written are cut into 0x55 frames and served at once.
     */
    public OutputStream hostOutputStream()
    {
        return new OutputStream()
        {
            @Override
            public void write(int value)
            {
                take(value & 0xFF);
            }
        };
    }

    /**
     * The host's end of the replies: available() counts the queued bytes; read() returns -1 when none are queued.
     */
    public InputStream hostInputStream()
    {
        return new InputStream()
        {
            @Override
            public int read()
            {
                return next();
            }

            @Override
            public int available()
            {
                return queued();
            }
        };
    }

    private synchronized void take(int value)
    {
        if (pending.size() == 0 && value != 0x55)
        {
            return;
        }
        pending.write(value);
        byte[] frame = pending.toByteArray();
        if (frame.length >= 10)
        {
            if (frame.length == 10 + (isWrite(frame[1]) ? (frame[2] & 0xFF) | (frame[3] & 0xFF) << 8 : 0))
            {
                pending.reset();
                for (byte b : prefixed(serve(Arrays.copyOfRange(frame, 1, frame.length))))
                {
                    replies.add(b);
                }
            }
        }
    }

    private static boolean isWrite(int command)
    {
        return command == WRITE_FLASH || command == WRITE_EE || command == WRITE_CONFIG;
    }

    private static byte[] prefixed(byte[] reply)
    {
        byte[] frame = new byte[reply.length + 1];
        frame[0] = 0x55;
        System.arraycopy(reply, 0, frame, 1, reply.length);
        return frame;
    }

    private synchronized int next()
    {
        return replies.isEmpty() ? -1 : replies.poll() & 0xFF;
    }

    private synchronized int queued()
    {
        return replies.size();
    }

    /**
     * Answers each datagram (one 0x55 frame) to its sender; returns when the socket is closed.
     */
    public void serveUdp(DatagramSocket socket)
    {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed())
        {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try
            {
                socket.receive(packet);
                if (packet.getLength() >= 10 && buffer[0] == 0x55)
                {
                    byte[] out = prefixed(serve(Arrays.copyOfRange(buffer, 1, packet.getLength())));
                    socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                }
            }
            catch (IOException ex)
            {
                if (!socket.isClosed())
                {
                    throw new UncheckedIOException(ex);
                }
            }
        }
    }

    /**
     * @return the byte held at address, 0..255, 0xFF when erased
     */
    public synchronized int read(long address)
    {
        return memory.getOrDefault(address, (byte) 0xFF) & 0xFF;
    }

    public synchronized List<String> log()
    {
        return new ArrayList<>(log);
    }

    /**
     * Writes one line per 16-byte row that holds data: the address, then the 16 bytes in hex.
     */
    private void dump()
    {
        StringBuilder text = new StringBuilder();
        long row = -1;
        for (long address : memory.keySet())
        {
            if ((address & ~15L) != row)
            {
                row = address & ~15L;
                text.append(String.format("%08X", row));
                for (int i = 0; i < 16; i++)
                {
                    text.append(String.format(" %02X", read(row + i)));
                }
                text.append('\n');
            }
        }
        try
        {
            Files.writeString(dumpFile, text);
        }
        catch (IOException ex)
        {
            System.out.println("dump to " + dumpFile + " failed: " + ex.getMessage());
        }
    }

    /**
     * serial <pty path> <family> [dump file] | udp <port> <family> [dump file]
     */
    public static void main(String[] args) throws IOException
    {
        if (args.length < 3 || !(args[0].equals("serial") || args[0].equals("udp")))
        {
            System.err.println("usage: serial <pty path> <family> [dump file] | udp <port> <family> [dump file]");
            System.exit(2);
        }
        BootloaderDeviceStandIn device = new BootloaderDeviceStandIn(args[2]);
        device.dumpFile = args.length > 3 ? Path.of(args[3]) : null;
        System.out.println(args[2] + " bootloader on " + args[0] + " " + args[1]);
        if (args[0].equals("udp"))
        {
            device.serveUdp(new DatagramSocket(Integer.parseInt(args[1]), InetAddress.getByName("127.0.0.1")));
            return;
        }
        try (InputStream line = new FileInputStream(args[1]); OutputStream out = new FileOutputStream(args[1]))
        {
            OutputStream frames = device.hostOutputStream();
            InputStream replies = device.hostInputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = line.read(buffer)) != -1; )
            {
                frames.write(buffer, 0, count);
                out.write(replies.readAllBytes());
            }
        }
    }

}
