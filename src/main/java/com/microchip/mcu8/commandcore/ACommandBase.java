package com.microchip.mcu8.commandcore;

import exceptionclasses.TransactionFailureException;

import i2cBootloaderModel.BootloaderModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

/**
 * Base of the bootloader commands. A frame is 0x55 | cmd | lenL lenH | k0 k1 | a0 a1 a2 a3 | data,
 * where len counts the bytes written, the rows erased or the bytes summed, k0 k1 is 0x55 0xAA on
 * writes and erases, and the address is the address the hex file uses for that family (bytes, also
 * for PIC16). The device answers with the frame's bytes before its data, then a status byte (0x01 =
 * done), the 2-byte sum, or the 16 bytes of the version. A try that times out or is not echoed is
 * sent again, up to the retry count.
 */
public abstract class ACommandBase
{

    public static final int READ_VERSION = 0x00;
    public static final int WRITE_FLASH = 0x02;
    public static final int ERASE_FLASH = 0x03;
    public static final int WRITE_EE = 0x05;
    public static final int WRITE_CONFIG = 0x07;
    public static final int CALC_CHECKSUM = 0x08;
    public static final int RESET_DEVICE = 0x09;

    protected InputStream inputStream;
    protected OutputStream outputStream;
    protected int timeout = 1000;
    protected int retryCount = 1;
    protected BootloaderModel bootloaderModel = new BootloaderModel();

    protected ACommandBase(InputStream inputStream, OutputStream outputStream)
    {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    public void setBootloaderModel(BootloaderModel bootloaderModel)
    {
        this.bootloaderModel = bootloaderModel;
    }

    public abstract void executeChain() throws TransactionFailureException;

    /**
     * The bytes in front of the command byte: 0x55 on UART, UDP and USB.
     */
    protected byte[] prefix()
    {
        return new byte[] {0x55};
    }

    /**
     * Sends the frame, and returns the reply: the echoed frame header, then answerLength bytes.
     */
    protected byte[] transaction(int command, int length, long address, byte[] data, int answerLength)
            throws TransactionFailureException
    {
        byte[] prefix = prefix();
        boolean unlock = command == WRITE_FLASH || command == ERASE_FLASH || command == WRITE_EE || command == WRITE_CONFIG;
        byte[] frame = new byte[prefix.length + 9 + data.length];
        System.arraycopy(prefix, 0, frame, 0, prefix.length);
        int i = prefix.length;
        frame[i++] = (byte) command;
        frame[i++] = (byte) length;
        frame[i++] = (byte) (length >> 8);
        frame[i++] = (byte) (unlock ? 0x55 : 0x00);
        frame[i++] = (byte) (unlock ? 0xAA : 0x00);
        for (int shift = 0; shift < 32; shift += 8)
        {
            frame[i++] = (byte) (address >> shift);
        }
        System.arraycopy(data, 0, frame, i, data.length);
        String failure = "no try";
        for (int attempt = 0; attempt < Math.max(1, retryCount); attempt++)
        {
            try
            {
                byte[] reply = exchange(frame, i + answerLength);
                if (Arrays.equals(Arrays.copyOf(reply, i), Arrays.copyOf(frame, i)))
                {
                    return reply;
                }
                failure = "the reply does not echo the command";
            }
            catch (IOException ex)
            {
                failure = ex.toString();
            }
        }
        throw new TransactionFailureException(String.format("Command 0x%02X at 0x%X failed after %d tries: %s",
                command, address, Math.max(1, retryCount), failure));
    }

    /**
     * Writes the frame and waits up to the timeout for replyLength bytes. Bytes left over from an
     * earlier try are dropped first.
     */
    protected byte[] exchange(byte[] frame, int replyLength) throws IOException
    {
        while (inputStream.available() > 0)
        {
            inputStream.read();
        }
        outputStream.write(frame);
        outputStream.flush();
        byte[] reply = new byte[replyLength];
        int count = 0;
        long deadline = System.currentTimeMillis() + timeout;
        while (count < replyLength)
        {
            int available = inputStream.available();
            if (available > 0)
            {
                count += inputStream.read(reply, count, Math.min(available, replyLength - count));
            }
            else if (System.currentTimeMillis() > deadline)
            {
                throw new IOException("no reply within " + timeout + " ms");
            }
            else
            {
                try
                {
                    Thread.sleep(1);
                }
                catch (InterruptedException ex)
                {
                    throw new IOException("interrupted", ex);
                }
            }
        }
        return reply;
    }

    /**
     * Sends a write, erase or reset and fails unless the device answers done.
     */
    protected void command(int command, int length, long address, byte[] data) throws TransactionFailureException
    {
        byte[] reply = transaction(command, length, address, data, 1);
        if (reply[reply.length - 1] != 0x01)
        {
            throw new TransactionFailureException(String.format("Command 0x%02X at 0x%X refused (status 0x%02X)",
                    command, address, reply[reply.length - 1]));
        }
    }

    /**
     * Reads the version and hands the whole reply to the bootloader model as "Version".
     */
    protected void readVersion() throws TransactionFailureException
    {
        bootloaderModel.setVersion(new String(transaction(READ_VERSION, 0, 0, new byte[0], 16), StandardCharsets.ISO_8859_1));
    }

    /**
     * @return byte index of the 16 version bytes, from the version reply
     */
    protected int versionByte(int index)
    {
        return bootloaderModel.getVersion().charAt(prefix().length + 9 + index) & 0xFF;
    }

    protected void resetDevice() throws TransactionFailureException
    {
        command(RESET_DEVICE, 0, 0, new byte[0]);
    }

    /**
     * Erases the application area, from the bootloader offset to the end of program memory.
     */
    protected void eraseApplication(MemoryModel memory) throws TransactionFailureException
    {
        int start = memory.getbyteAlignedbootloaderOffset();
        int rows = (memory.getbyteAlignedprogramMemorySize() - start) / memory.getbyteAlignedEraseRowSize();
        command(ERASE_FLASH, rows, start, new byte[0]);
    }

    /**
     * Writes memory[from, to) at baseAddress + index in blocks, one console event a block. Blocks
     * that are all 0xFF are skipped when skipErased is set.
     */
    protected void writeBlocks(int command, byte[] memory, long baseAddress, int from, int to, int blockSize,
            boolean skipErased) throws TransactionFailureException
    {
        for (int index = from; index < to; index += blockSize)
        {
            byte[] block = Arrays.copyOfRange(memory, index, Math.min(index + blockSize, to));
            if (!(skipErased && isErased(block)))
            {
                command(command, block.length, baseAddress + index, block);
            }
            bootloaderModel.setConsoleText(String.format("Block 0x%X", baseAddress + index));
        }
    }

    private static boolean isErased(byte[] block)
    {
        for (byte value : block)
        {
            if (value != (byte) 0xFF)
            {
                return false;
            }
        }
        return true;
    }

    protected void writeFlash(MemoryModel memory) throws TransactionFailureException
    {
        writeBlocks(WRITE_FLASH, memory.getProgramMemory(), 0, memory.getbyteAlignedbootloaderOffset(),
                memory.getbyteAlignedprogramMemorySize(), memory.getbyteAlignedWriteBlockSize(),
                memory.getskipErasedFlashLocationsFlag());
    }

    protected void writeEEPROM(MemoryModel memory) throws TransactionFailureException
    {
        byte[] eeprom = memory.getEEPROMMemory();
        writeBlocks(WRITE_EE, eeprom, memory.getbyteAlignedeepromMemoryOffset(), 0, eeprom.length,
                memory.getbyteAlignedWriteBlockSize(), false);
    }

    protected void writeConfiguration(MemoryModel memory) throws TransactionFailureException
    {
        byte[] words = memory.getConfigurationWords();
        writeBlocks(WRITE_CONFIG, words, memory.getbyteAlignedconfigurationWordsOffset(), 0, words.length,
                words.length, false);
    }

    /**
     * Asks the device for the 16-bit sum of length bytes from address, in parts the length field
     * holds, and fails unless it equals the sum of expected.
     */
    protected void verifyChecksum(long address, byte[] expected) throws TransactionFailureException
    {
        int sum = 0;
        int deviceSum = 0;
        for (int index = 0; index < expected.length; index += 0x8000)
        {
            int length = Math.min(0x8000, expected.length - index);
            byte[] reply = transaction(CALC_CHECKSUM, length, address + index, new byte[0], 2);
            deviceSum += (reply[reply.length - 2] & 0xFF) | (reply[reply.length - 1] & 0xFF) << 8;
            for (int i = index; i < index + length; i++)
            {
                sum += expected[i] & 0xFF;
            }
        }
        if ((sum & 0xFFFF) != (deviceSum & 0xFFFF))
        {
            throw new TransactionFailureException(String.format("Checksum mismatch: device 0x%04X, file 0x%04X",
                    deviceSum & 0xFFFF, sum & 0xFFFF));
        }
    }

    protected void verifyChecksum(MemoryModel memory) throws TransactionFailureException
    {
        int start = memory.getbyteAlignedbootloaderOffset();
        verifyChecksum(start, Arrays.copyOfRange(memory.getProgramMemory(), start, memory.getbyteAlignedprogramMemorySize()));
    }

    /**
     * Erases the pages (FL_ER bytes) that the image covers.
     */
    protected void eraseImage(MCU32MemoryModel memory) throws TransactionFailureException
    {
        for (long page : memory.blocks(versionByte(10)))
        {
            command(ERASE_FLASH, 1, page, new byte[0]);
        }
    }

    /**
     * Writes the image in blocks of FL_WR bytes, one console event a block.
     */
    protected void writeImage(MCU32MemoryModel memory) throws TransactionFailureException
    {
        int blockSize = versionByte(11);
        for (long block : memory.blocks(blockSize))
        {
            command(WRITE_FLASH, blockSize, block, memory.read(block, blockSize));
            bootloaderModel.setConsoleText(String.format("Block 0x%X", block));
        }
    }

    protected void verifyChecksum(MCU32MemoryModel memory) throws TransactionFailureException
    {
        if (!memory.isEmpty())
        {
            verifyChecksum(memory.firstAddress(),
                    memory.read(memory.firstAddress(), (int) (memory.lastAddress() - memory.firstAddress() + 1)));
        }
    }

}
