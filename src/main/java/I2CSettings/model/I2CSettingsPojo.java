/*
 * Holds the I2C settings the settings form edits, as text: the chosen bridge (default "None"), the
 * bit rate in kbit/s (default "100") and the slave address (default "0x20"). The form fills its
 * fields from these values when it opens, and on save writes them back and then sets the
 * configured flag. Views listen to that flag through the property that getConfigured returns.
 * Every getter and setter is synchronized on this object.
 */
package I2CSettings.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import unified.bootloader.model.UBootModel;

/**
 * The I2C settings: the USB-I2C bridge chosen from the listed devices, the bit rate in kbit/s and the
 * slave address as hex text.
 */
public class I2CSettingsPojo
{

    UBootModel model;

    public I2CSettingsPojo(UBootModel model)
    {
        this.model = model;
    }

    private String deviceSelected = "None";
    private String deviceBitRate = "100";
    private String deviceAddress = "0x20";
    /**
     * A BooleanProperty notifies its listeners only when its value changes, so setting true while
     * it is already true fires no event.
     */
    private final BooleanProperty configured = new SimpleBooleanProperty(false);
    private final ObservableList<String> deviceList = FXCollections.observableArrayList();

    public synchronized void setDeviceSelected(String deviceSelected)
    {
        this.deviceSelected = deviceSelected;
    }

    public synchronized String getDeviceSelected()
    {
        return deviceSelected;
    }

    public synchronized void setDeviceBitRate(String deviceBitRate)
    {
        this.deviceBitRate = deviceBitRate;
    }

    public synchronized String getDeviceBitRate()
    {
        return deviceBitRate;
    }

    public synchronized void setDeviceAddress(String deviceAddress)
    {
        this.deviceAddress = deviceAddress;
    }

    public synchronized String getDeviceAddress()
    {
        return deviceAddress;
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
        // The combo box shows this very list, so adding names to it updates the open form.
        return deviceList;
    }

}
