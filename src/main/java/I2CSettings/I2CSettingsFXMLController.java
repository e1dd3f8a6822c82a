package I2CSettings;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import I2CSettings.model.I2CSettingsPojo;

/**
 * Controller of the I2C settings form: offers the USB-I2C bridges listed in i2cPojo and takes the
 * bit rate in kbit/s and the slave address as hex text ("0x.."), stored in i2cPojo on save.
 */
public class I2CSettingsFXMLController implements Initializable
{

    // The dialog that owns this form
    I2CSettings settings;

    @FXML
    private ComboBox<String> comboDevice;
    @FXML
    private TextField textBitRate, textAddress;

    public I2CSettingsFXMLController(I2CSettings settings)
    {
        this.settings = settings;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        I2CSettingsPojo pojo = settings.application.device.i2cPojo;
        comboDevice.setItems(pojo.getDeviceList());
        comboDevice.setValue(pojo.getDeviceSelected());
        textBitRate.setText(pojo.getDeviceBitRate());
        textAddress.setText(pojo.getDeviceAddress());
    }

    @FXML
    void actionSave()
    {
        I2CSettingsPojo pojo = settings.application.device.i2cPojo;
        pojo.setDeviceSelected(comboDevice.getValue());
        pojo.setDeviceBitRate(textBitRate.getText());
        pojo.setDeviceAddress(textAddress.getText());
        // The view's listener on this flag reads the settings stored above.
        pojo.setConfigured(true);
        settings.dialogStage.close();
    }
}
