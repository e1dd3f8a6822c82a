/*
 * Holds program memory, EEPROM and configuration words as byte arrays and routes each byte read
 * from a hex file into the one whose address range holds it. The size and offset setters must run
 * before the matching create method, which allocates a fresh array filled with 0xFF; until then
 * each array is empty and put drops every byte. Calling a create method again discards what was
 * loaded.
 */
package readFileModel;

import i2cBootloaderModel.DeviceArchitecture;

import java.util.Arrays;

/**
 * The image of an 8-bit device: program memory from address 0, EEPROM and configuration words at
 * their offsets, all at the byte addresses the hex file uses. Erased memory reads 0xFF.
 */
public class MemoryModel
{

    public DeviceArchitecture deviceFamily;

    /**
     * Sizes become array lengths and offsets are compared with hex-file addresses, so both count
     * bytes.
     */
    private int byteAlignedprogramMemorySize;
    private int byteAlignedbootloaderOffset;
    private int byteAlignedEraseRowSize;
    private int byteAlignedWriteBlockSize;
    private int byteAlignedeepromSize;
    private int byteAlignedeepromMemoryOffset;
    private int byteAlignedconfigurationWordsOffset;
    private int byteAlignedconfigurationWordsSize;
    private boolean skipErasedFlashLocationsFlag;

    private byte[] programMemory = new byte[0];
    private byte[] eepromMemory = new byte[0];
    private byte[] configurationWords = new byte[0];

    public MemoryModel(DeviceArchitecture deviceFamily)
    {
        this.deviceFamily = deviceFamily;
    }

    public void createProgramMemoryMap()
    {
        // Uses the size set at this moment; a later size change has no effect until this runs
        // again.
        programMemory = erased(byteAlignedprogramMemorySize);
    }

    public void createEEPROMMap()
    {
        eepromMemory = erased(byteAlignedeepromSize);
    }

    public void createConfigurationWordsMap()
    {
        configurationWords = erased(byteAlignedconfigurationWordsSize);
    }

    private static byte[] erased(int size)
    {
        byte[] memory = new byte[size];
        Arrays.fill(memory, (byte) 0xFF);
        return memory;
    }

    /**
     * Stores a byte of the hex file in the area its address falls in; other addresses are ignored.
     */
    public void put(long address, byte value)
    {
        // Ranges are tried in this order, so if the EEPROM or configuration area overlaps program
        // memory, program memory takes the byte.
        if (address >= 0 && address < programMemory.length)
        {
            // The bound check keeps the address below the array length, so the int cast cannot
            // truncate.
            programMemory[(int) address] = value;
        }
        else if (address >= byteAlignedeepromMemoryOffset && address - byteAlignedeepromMemoryOffset < eepromMemory.length)
        {
            eepromMemory[(int) (address - byteAlignedeepromMemoryOffset)] = value;
        }
        else if (address >= byteAlignedconfigurationWordsOffset && address - byteAlignedconfigurationWordsOffset < configurationWords.length)
        {
            configurationWords[(int) (address - byteAlignedconfigurationWordsOffset)] = value;
        }
    }

    /**
     * Returns the array itself, so changes made through it change the model; the EEPROM and
     * configuration getters do the same.
     */
    public byte[] getProgramMemory()
    {
        return programMemory;
    }

    public byte[] getEEPROMMemory()
    {
        return eepromMemory;
    }

    public byte[] getConfigurationWords()
    {
        return configurationWords;
    }

    public void setbyteAlignedprogramMemorySize(int size)
    {
        byteAlignedprogramMemorySize = size;
    }

    public int getbyteAlignedprogramMemorySize()
    {
        return byteAlignedprogramMemorySize;
    }

    public void setbyteAlignedbootloaderOffset(int offset)
    {
        byteAlignedbootloaderOffset = offset;
    }

    public int getbyteAlignedbootloaderOffset()
    {
        return byteAlignedbootloaderOffset;
    }

    public void setbyteAlignedEraseRowSize(int size)
    {
        byteAlignedEraseRowSize = size;
    }

    public int getbyteAlignedEraseRowSize()
    {
        return byteAlignedEraseRowSize;
    }

    public void setbyteAlignedWriteBlockSize(int size)
    {
        byteAlignedWriteBlockSize = size;
    }

    public int getbyteAlignedWriteBlockSize()
    {
        return byteAlignedWriteBlockSize;
    }

    public void setbyteAlignedeepromSize(int size)
    {
        byteAlignedeepromSize = size;
    }

    public void setbyteAlignedeepromMemoryOffset(int offset)
    {
        byteAlignedeepromMemoryOffset = offset;
    }

    public int getbyteAlignedeepromMemoryOffset()
    {
        return byteAlignedeepromMemoryOffset;
    }

    public void setbyteAlignedconfigurationWordsOffset(int offset)
    {
        byteAlignedconfigurationWordsOffset = offset;
    }

    public int getbyteAlignedconfigurationWordsOffset()
    {
        return byteAlignedconfigurationWordsOffset;
    }

    public void setbyteAlignedconfigurationWordsSize(int size)
    {
        byteAlignedconfigurationWordsSize = size;
    }

    public void setskipErasedFlashLocationsFlag(boolean skip)
    {
        skipErasedFlashLocationsFlag = skip;
    }

    public boolean getskipErasedFlashLocationsFlag()
    {
        return skipErasedFlashLocationsFlag;
    }

}
