package readFileController;

/**
 * Reads an Intel HEX file for the 32-bit devices: the same reading as HexFileIO, used with an
 * MCU32MemoryModel.
 */
public class TextFileIO extends HexFileIO
{
}
