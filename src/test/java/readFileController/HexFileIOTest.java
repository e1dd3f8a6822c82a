package readFileController;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import exceptionclasses.TransactionFailureException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import readFileModel.MCU32MemoryModel;

/**
 * HexFileIO's record rules: segment and linear base addresses, skipped start records, the end of
 * file record ending the reading; and the records and files it refuses.
 */
class HexFileIOTest
{

    @TempDir
    Path folder;

    @Test
    void baseAddressRecordsPlaceTheDataAndEndOfFileEndsTheReading() throws Exception
    {
        Path file = Files.writeString(folder.resolve("app.hex"), String.join("\n",
                ":020000021000EC",
                ":020004001122C7",
                ":0400000300000000F9",
                ":0400000500000000F7",
                ":020000040002F8",
                ":0100100033BC",
                ":00000001FF",
                ":01002000449B"));
        MCU32MemoryModel memory = new MCU32MemoryModel();
        HexFileIO reader = new HexFileIO();
        reader.setMemoryModel(memory);

        reader.fread(reader.fopen(file.toString()));

        assertArrayEquals(new byte[] {0x11, 0x22}, memory.read(0x10004, 2));
        assertArrayEquals(new byte[] {0x33}, memory.read(0x20010, 1));
        assertEquals(0x20010, memory.lastAddress());
    }

    @Test
    void badRecordsAndMissingFilesFail() throws Exception
    {
        HexFileIO reader = new HexFileIO();
        reader.setMemoryModel(new MCU32MemoryModel());
        // A bad checksum, a count that does not fit the line, an unknown record type.
        for (String line : new String[] {":020000001234B9", ":030000001234B7", ":00000006FA"})
        {
            Path file = Files.writeString(folder.resolve("bad.hex"), line + "\n:00000001FF");
            assertThrows(TransactionFailureException.class, () -> reader.fread(file.toFile()), line);
        }
        assertThrows(TransactionFailureException.class, () -> reader.fopen(folder.resolve("none.hex").toString()));
    }

}
