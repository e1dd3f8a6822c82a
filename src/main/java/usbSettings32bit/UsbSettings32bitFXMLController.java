package usbSettings32bit;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;

import usbSettings.model.UsbSettingsPojo32bit;

/**
 * Controller of the USB settings form: offers the devices listed in usbPojo32Bit and stores the
 * chosen one on save.
 */
public class UsbSettings32bitFXMLController implements Initializable
{

    // The dialog that owns this form
    UsbSettings32bit settings;

    @FXML
    private ComboBox<String> comboDevice;

    public UsbSettings32bitFXMLController(UsbSettings32bit settings)
    {
        this.settings = settings;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        UsbSettingsPojo32bit pojo = settings.application.device.usbPojo32Bit;
        comboDevice.setItems(pojo.getDeviceList());
        comboDevice.setValue(pojo.getUsbDevice());
    }

    @FXML
    void actionSave()
    {
        UsbSettingsPojo32bit pojo = settings.application.device.usbPojo32Bit;
        pojo.setUsbDevice(comboDevice.getValue());
        // The view's listener on this flag reads the device stored above.
        pojo.setConfigured(true);
        settings.dialogStage.close();
    }
}
