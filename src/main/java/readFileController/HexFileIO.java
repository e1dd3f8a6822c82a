/*
 * Parses Intel HEX text line by line into bytes at full addresses, sending each data byte to
 * whichever of the two memory models was set last. fopen only checks that the path names a regular
 * file; fread walks the records, record checks one line, and put routes each byte. A model must be
 * set before fread, as put has no case for neither.
 */
package readFileController;

import exceptionclasses.TransactionFailureException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

/**
 * Reads an Intel HEX file (data, end of file, extended segment and extended linear address
 * records; start address records are skipped) and puts every data byte, at its full address, into
 * the memory model set last.
 */
public class HexFileIO implements IFileIO
{

    /**
     * At most one of these two is non-null, as each setter clears the other.
     */
    private MemoryModel memoryModel;
    private MCU32MemoryModel mcu32MemoryModel;

    @Override
    public void setMemoryModel(MemoryModel memoryModel)
    {
        this.memoryModel = memoryModel;
        this.mcu32MemoryModel = null;
    }

    @Override
    public void setMemoryModel(MCU32MemoryModel memoryModel)
    {
        this.mcu32MemoryModel = memoryModel;
        this.memoryModel = null;
    }

    @Override
    public File fopen(String fileName) throws TransactionFailureException
    {
        File file = new File(fileName);
        if (!file.isFile())
        {
            throw new TransactionFailureException("Hex file not found: " + fileName);
        }
        return file;
    }

    @Override
    public void fread(File file) throws TransactionFailureException
    {
        List<String> lines;
        try
        {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
        }
        catch (IOException ex)
        {
            throw new TransactionFailureException("Cannot read hex file " + file + ": " + ex.getMessage());
        }
        // Upper address bits from the last type 0x02 or 0x04 record; 0 until one appears.
        long base = 0;
        // number is 1-based and counts blank lines too, so messages name the file's own line.
        for (int number = 1; number <= lines.size(); number++)
        {
            String line = lines.get(number - 1).trim();
            if (line.isEmpty())
            {
                continue;
            }
            byte[] record = record(line, number);
            int count = record[0] & 0xFF;
            int offset = (record[1] & 0xFF) << 8 | record[2] & 0xFF;
            int type = record[3] & 0xFF;
            if (type == 0x00)
            {
                for (int i = 0; i < count; i++)
                {
                    // After a 0x04 record with value 0x0001, base is 0x10000, and a data record at
                    // offset 0x0100 puts its first byte at 0x10100.
                    put(base + offset + i, record[4 + i]);
                }
            }
            else if (type == 0x01)
            {
                // End of file record: lines after it are not read. Without one, every line is
                // read.
                return;
            }
            else if (type == 0x02 || type == 0x04)
            {
                if (count != 2)
                {
                    throw new TransactionFailureException("Hex file line " + number + " is malformed");
                }
                long value = (record[4] & 0xFF) << 8 | record[5] & 0xFF;
                // Segment value 0x1000 shifted by 4 gives 0x10000; linear value 0x0001 shifted by
                // 16 gives the same.
                base = type == 0x02 ? value << 4 : value << 16;
            }
            else if (type != 0x03 && type != 0x05)
            {
                // Start address records 0x03 and 0x05 fall through unread; any other type stops
                // the read.
                throw new TransactionFailureException(String.format("Hex file line %d: bad record type 0x%02X", number, type));
            }
        }
    }

    /**
     * @return the bytes of one ":"-line, from the count to the checksum, checked
     */
    private static byte[] record(String line, int number) throws TransactionFailureException
    {
        // The shortest record is a colon plus five bytes in hex, 11 chars; the length must be odd
        // so the hex digits pair up.
        if (!line.startsWith(":") || line.length() < 11 || line.length() % 2 == 0)
        {
            throw new TransactionFailureException("Hex file line " + number + " is malformed");
        }
        byte[] record = new byte[(line.length() - 1) / 2];
        int sum = 0;
        for (int i = 0; i < record.length; i++)
        {
            int high = Character.digit(line.charAt(1 + 2 * i), 16);
            int low = Character.digit(line.charAt(2 + 2 * i), 16);
            if (high < 0 || low < 0)
            {
                throw new TransactionFailureException("Hex file line " + number + " is malformed");
            }
            record[i] = (byte) (high << 4 | low);
            sum += record[i];
        }
        // The count byte must equal the bytes left after count, two offset bytes, type and
        // checksum.
        if ((record[0] & 0xFF) != record.length - 5)
        {
            throw new TransactionFailureException("Hex file line " + number + " is malformed");
        }
        // All bytes with the checksum must sum to 0 mod 256: for 0x01, 0x00, 0x00, 0x00, 0x42 the
        // checksum is 0xBD, and 0x01 + 0x42 + 0xBD = 0x100.
        if ((sum & 0xFF) != 0)
        {
            throw new TransactionFailureException("Hex file line " + number + ": bad checksum");
        }
        return record;
    }

    private void put(long address, byte value)
    {
        if (memoryModel != null)
        {
            memoryModel.put(address, value);
        }
        else
        {
            mcu32MemoryModel.put(address, value);
        }
    }

}
