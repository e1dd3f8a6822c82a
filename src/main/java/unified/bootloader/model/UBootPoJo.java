/*
 * Holds the 8-bit view's bootloader settings as plain strings and three JavaFX boolean flags.
 * Views and dialogs write and read the strings through synchronized accessors, so a value set on
 * one thread is seen on another. Views listen on the flags through the properties the getters
 * return. Sizes and offsets stay hex text such as "0x4000": nothing here parses or checks them,
 * and any string that is set is kept as is. Only setWriteBlockSize reaches back to the model,
 * which then tells its write-block-size observers.
 */
package unified.bootloader.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * The 8-bit view's settings: protocol, hex file, family, what to program and the memory sizes as hex
 * text, and the flags the top window raises for this view.
 */
public class UBootPoJo
{

    /**
     * The model whose write-block-size observers setWriteBlockSize calls.
     */
    UBootModel model;

    public UBootPoJo(UBootModel model)
    {
        this.model = model;
    }

    /**
     * Defaults until a dialog sets them, the same for every new object.
     */
    private String protocolType = "UART";
    /**
     * Null means no hex file has been chosen; getFileName returns null until setFileName is
     * called.
     */
    private String fileName = null;
    private String deviceArchitecture = "PIC18";
    private String programEEData = "Disabled";
    private String programConfigurationWords = "Disabled";
    private String programMemorySize = "0x4000";
    private String bootloaderOffset = "0x300";
    private String byteAlignedEraseRowSize = "0x20";
    private String writeBlockSize = "0x20";
    private String byteAlignedeepromMemoryOffset = "0xF00000";
    private String setbyteAlignedeepromSize = "0x100";
    private String byteAlignedConfigMemoryOffset = "0x300000";
    private String setbyteAlignedConfigSize = "0x0E";
    /**
     * Each flag starts false. JavaFX notifies change listeners only when the value differs, so
     * setting true twice notifies once, and a flag has to return to false before it can signal
     * again.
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

    public synchronized void setDeviceArchitecture(String deviceArchitecture)
    {
        this.deviceArchitecture = deviceArchitecture;
    }

    public synchronized String getDeviceArchitecture()
    {
        return deviceArchitecture;
    }

    public synchronized void setProgramEEData(String programEEData)
    {
        this.programEEData = programEEData;
    }

    public synchronized String getProgramEEData()
    {
        return programEEData;
    }

    public synchronized void setProgramConfigurationWords(String programConfigurationWords)
    {
        this.programConfigurationWords = programConfigurationWords;
    }

    public synchronized String getProgramConfigurationWords()
    {
        return programConfigurationWords;
    }

    public synchronized void setProgramMemorySize(String programMemorySize)
    {
        this.programMemorySize = programMemorySize;
    }

    public synchronized String getProgramMemorySize()
    {
        return programMemorySize;
    }

    public synchronized void setBootloaderOffset(String bootloaderOffset)
    {
        this.bootloaderOffset = bootloaderOffset;
    }

    public synchronized String getBootloaderOffset()
    {
        return bootloaderOffset;
    }

    public synchronized void setByteAlignedEraseRowSize(String byteAlignedEraseRowSize)
    {
        this.byteAlignedEraseRowSize = byteAlignedEraseRowSize;
    }

    public synchronized String getByteAlignedEraseRowSize()
    {
        return byteAlignedEraseRowSize;
    }

    public synchronized void setByteAlignedeepromMemoryOffset(String byteAlignedeepromMemoryOffset)
    {
        this.byteAlignedeepromMemoryOffset = byteAlignedeepromMemoryOffset;
    }

    public synchronized String getByteAlignedeepromMemoryOffset()
    {
        return byteAlignedeepromMemoryOffset;
    }

    public synchronized void setSetbyteAlignedeepromSize(String setbyteAlignedeepromSize)
    {
        this.setbyteAlignedeepromSize = setbyteAlignedeepromSize;
    }

    public synchronized String getSetbyteAlignedeepromSize()
    {
        return setbyteAlignedeepromSize;
    }

    public synchronized void setByteAlignedConfigMemoryOffset(String byteAlignedConfigMemoryOffset)
    {
        this.byteAlignedConfigMemoryOffset = byteAlignedConfigMemoryOffset;
    }

    public synchronized String getByteAlignedConfigMemoryOffset()
    {
        return byteAlignedConfigMemoryOffset;
    }

    public synchronized void setSetbyteAlignedConfigSize(String setbyteAlignedConfigSize)
    {
        this.setbyteAlignedConfigSize = setbyteAlignedConfigSize;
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
        // As with protocolChanged, listeners run on the caller's thread with the lock held, and
        // only a real change notifies them.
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

    /**
     * Tells the model's "WriteBlockSize" observers, which size the progress bar by it.
     */
    public void setWriteBlockSize(String writeBlockSize)
    {
        // Only the assignment is locked, and the observers run after the lock is released. An
        // observer that calls getWriteBlockSize from another thread does not wait on this call,
        // and it reads the new value.
        synchronized (this)
        {
            this.writeBlockSize = writeBlockSize;
        }
        // Called even when the value is unchanged.
        model.callWriteBlockSizeObservers();
    }

    public synchronized String getWriteBlockSize()
    {
        return writeBlockSize;
    }

}
