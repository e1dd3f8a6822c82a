package readFileModel;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The image of a 32-bit device, kept by address as the hex file gives it. Addresses it does not
 * hold read 0xFF.
 */
public class MCU32MemoryModel
{

    private final TreeMap<Long, Byte> programMemory = new TreeMap<>();

    public void createProgramMemoryMap()
    {
        programMemory.clear();
    }

    public void put(long address, byte value)
    {
        programMemory.put(address, value);
    }

    public boolean isEmpty()
    {
        return programMemory.isEmpty();
    }

    public long firstAddress()
    {
        return programMemory.firstKey();
    }

    public long lastAddress()
    {
        return programMemory.lastKey();
    }

    /**
     * @return the start addresses of the size-aligned blocks that hold image bytes, in order
     */
    public TreeSet<Long> blocks(int size)
    {
        TreeSet<Long> starts = new TreeSet<>();
        for (long address : programMemory.keySet())
        {
            starts.add(address - address % size);
        }
        return starts;
    }

    public byte[] read(long address, int length)
    {
        byte[] data = new byte[length];
        Arrays.fill(data, (byte) 0xFF);
        for (Map.Entry<Long, Byte> entry : programMemory.subMap(address, address + length).entrySet())
        {
            data[(int) (entry.getKey() - address)] = entry.getValue();
        }
        return data;
    }

}
