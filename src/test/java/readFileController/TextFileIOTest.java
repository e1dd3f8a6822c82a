/*
 * Reads a two-region hex file through TextFileIO into MCU32MemoryModel, then checks the first and
 * last addresses and the bytes at each region.
 */
package readFileController;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import readFileModel.MCU32MemoryModel;

/**
 * TextFileIO's address rule: the extended linear address record gives the upper 16 bits, the data
 * record's offset the lower 16, of the address in MCU32MemoryModel.
 */
class TextFileIOTest
{

    @Test
    void extendedLinearAddressPlusOffsetIsTheAddress(@TempDir Path folder) throws Exception
    {
        Path file = folder.resolve("image.hex");
        // 0x1D00 with offset 0xFFFC places four bytes at 0x1D00FFFC to 0x1D00FFFF, the end of that
        // 64 KB segment. 0xBFC0 with offset 0x0010 places two bytes at 0xBFC00010 and 0xBFC00011,
        // the last address.
        Files.writeString(file, String.join("\n",
                ":020000041D00DD",
                ":04FFFC0001020304F7",
                ":02000004BFC07B",
                ":020010001122BB",
                ":00000001FF"));
        MCU32MemoryModel memory = new MCU32MemoryModel();
        TextFileIO reader = new TextFileIO();
        reader.setMemoryModel(memory);

        reader.fread(reader.fopen(file.toString()));

        // The expected addresses are long literals because 0xBFC00011 is larger than any positive
        // int.
        assertEquals(0x1D00FFFCL, memory.firstAddress());
        assertArrayEquals(new byte[] {1, 2, 3, 4}, memory.read(0x1D00FFFCL, 4));
        assertEquals(0xBFC00011L, memory.lastAddress());
        assertArrayEquals(new byte[] {0x11, 0x22}, memory.read(0xBFC00010L, 2));
    }

}
