package udpSettings.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import unified.bootloader.model32bit.UBootModel32bit;

/**
 * The UDP settings of the 32-bit view: the address and port the user types in the dialog.
 */
public class UdpSettingsPojo32bit
{

    UBootModel32bit model;

    public UdpSettingsPojo32bit(UBootModel32bit model)
    {
        this.model = model;
    }

    private String ipAddress = "";
    private String ipPort = "";
    private final BooleanProperty configured = new SimpleBooleanProperty(false);

    public synchronized void setIpAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    public synchronized String getIpAddress()
    {
        return ipAddress;
    }

    public synchronized void setIpPort(String ipPort)
    {
        this.ipPort = ipPort;
    }

    public synchronized String getIpPort()
    {
        return ipPort;
    }

    public synchronized void setConfigured(boolean state)
    {
        configured.setValue(state);
    }

    /**
     * Returns the live property, so views can listen to it.
     */
    public synchronized BooleanProperty getConfigured()
    {
        return configured;
    }

}
