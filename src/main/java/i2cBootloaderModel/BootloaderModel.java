package i2cBootloaderModel;

import java.util.ArrayList;
import java.util.List;

import observers.ABootloaderObserver;

/**
 * What the bootloader answered during one run. The version reply goes to the property listeners as
 * "Version"; each block or step goes to the console listeners as "Console".
 */
public class BootloaderModel
{

    private final List<ABootloaderObserver> propertyObservers = new ArrayList<>();
    private final List<ABootloaderObserver> consoleObservers = new ArrayList<>();
    private String version = null;

    public void addPropertyChangeListener(ABootloaderObserver listener)
    {
        propertyObservers.add(listener);
    }

    public void addConsolePropertyChangeListener(ABootloaderObserver listener)
    {
        consoleObservers.add(listener);
    }

    /**
     * The whole version reply, one char a byte (ISO-8859-1).
     */
    public void setVersion(String version)
    {
        this.version = version;
        for (ABootloaderObserver observer : propertyObservers)
        {
            observer.handleEvent(this, "Version", version);
        }
    }

    public String getVersion()
    {
        return version;
    }

    public void setConsoleText(String text)
    {
        for (ABootloaderObserver observer : consoleObservers)
        {
            observer.handleEvent(this, "Console", text);
        }
    }

}
