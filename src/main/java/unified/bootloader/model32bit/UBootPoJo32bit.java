/*
 * Holds the 32-bit view's settings as strings and three JavaFX boolean flags, behind synchronized
 * accessors. Only the protocol type, the hex file name and the flags have setters. The memory
 * sizes and offsets have getters alone, so every object reports the hex-text defaults declared
 * here. Views listen on the flags through the properties the getters return.
 */
package unified.bootloader.model32bit;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * The 32-bit view's settings: protocol, hex file and the memory sizes as hex text, and the flags the
 * top window raises for this view.
 */
public class UBootPoJo32bit
{

    UBootModel32bit model;

    public UBootPoJo32bit(UBootModel32bit model)
    {
        this.model = model;
    }

    private String protocolType = "UART";
    /**
     * Null means no hex file has been chosen; getFileName returns null until setFileName runs.
     */
    private String fileName = null;
    /**
     * These fields are private and have no setters, so their values never change after
     * construction. Several differ from the 8-bit settings, for example 0x10000 against 0x4000.
     */
    private String programMemorySize = "0x10000";
    private String bootloaderOffset = "0x300";
    private String byteAlignedEraseRowSize = "0x40";
    private String writeBlockSize = "0x40";
    private String byteAlignedeepromMemoryOffset = "0xF00000";
    private String setbyteAlignedeepromSize = "0x100";
    private String byteAlignedConfigMemoryOffset = "0x300000";
    private String setbyteAlignedConfigSize = "0xE";
    /**
     * Each flag starts false. JavaFX tells change listeners only when the value actually changes,
     * so a flag must be reset to false before it can signal again.
     */
    private final BooleanProperty protocolChanged = new SimpleBooleanProperty(false);
    private final BooleanProperty configurationChangedState = new SimpleBooleanProperty(false);
    private final BooleanProperty consoleState = new SimpleBooleanProperty(false);

    public synchronized void setProtocolType(String protocolType)
    {
        this.protocolType = protocolType;
    }

    public synchronized String getProtocolType()
    {
        return protocolType;
    }

    public synchronized void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public synchronized String getFileName()
    {
        return fileName;
    }

    public synchronized String getProgramMemorySize()
    {
        return programMemorySize;
    }

    public synchronized String getBootloaderOffset()
    {
        return bootloaderOffset;
    }

    public synchronized String getByteAlignedEraseRowSize()
    {
        return byteAlignedEraseRowSize;
    }

    public synchronized String getWriteBlockSize()
    {
        return writeBlockSize;
    }

    public synchronized String getByteAlignedeepromMemoryOffset()
    {
        return byteAlignedeepromMemoryOffset;
    }

    public synchronized String getSetbyteAlignedeepromSize()
    {
        return setbyteAlignedeepromSize;
    }

    public synchronized String getByteAlignedConfigMemoryOffset()
    {
        return byteAlignedConfigMemoryOffset;
    }

    public synchronized String getSetbyteAlignedConfigSize()
    {
        return setbyteAlignedConfigSize;
    }

    public synchronized void setProtocolChanged(boolean state)
    {
        // Listeners run at once on the calling thread while this object's lock is held.
        protocolChanged.setValue(state);
    }

    /**
     * Returns the live property, so views can listen to it.
     */
    public synchronized BooleanProperty getProtocolChanged()
    {
        return protocolChanged;
    }

    public synchronized void setConfigurationChangedState(boolean state)
    {
        configurationChangedState.setValue(state);
    }

    /**
     * Returns the live property, so views can listen to it.
     */
    public synchronized BooleanProperty getConfigurationChangedState()
    {
        return configurationChangedState;
    }

    public synchronized void setConsoleState(boolean state)
    {
        consoleState.setValue(state);
    }

    /**
     * Returns the live property, so views can listen to it.
     */
    public synchronized BooleanProperty getConsoleState()
    {
        return consoleState;
    }

}
