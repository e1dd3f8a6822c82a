package usbSettings.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import unified.bootloader.model32bit.UBootModel32bit;

/**
 * The USB settings of the 32-bit view: the HID device chosen from the listed ones.
 */
public class UsbSettingsPojo32bit
{

    UBootModel32bit model;

    public UsbSettingsPojo32bit(UBootModel32bit model)
    {
        this.model = model;
    }

    private String usbDevice = "None";
    private final BooleanProperty configured = new SimpleBooleanProperty(false);
    private final ObservableList<String> deviceList = FXCollections.observableArrayList();

    public synchronized void setUsbDevice(String usbDevice)
    {
        this.usbDevice = usbDevice;
    }

    public synchronized String getUsbDevice()
    {
        return usbDevice;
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

    public synchronized ObservableList<String> getDeviceList()
    {
        return deviceList;
    }

}
