package portSettings;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;

import portSettings.model.PortSettingsPojo;

/**
 * Controller of the port settings form: shows the listed ports and the serial settings held by
 * the 8-bit model's dfuPojo, and stores the chosen ones on save.
 */
public class PortSettingsFXMLController implements Initializable
{

    // The dialog that owns this form
    PortSettings settings;

    @FXML
    private ComboBox<String> comboPort, comboBaudRate, comboDataBits, comboStopBits, comboParity;

    public PortSettingsFXMLController(PortSettings settings)
    {
        this.settings = settings;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        PortSettingsPojo pojo = settings.application.device.dfuPojo;
        // The form starts on the held settings, so saving without a choice keeps them.
        comboPort.setItems(pojo.getComList());
        comboPort.setValue(pojo.getComPort());
        comboBaudRate.setValue(pojo.getBaudRate());
        comboDataBits.setValue(pojo.getDataBits());
        comboStopBits.setValue(pojo.getStopBits());
        comboParity.setValue(pojo.getParity());
    }

    @FXML
    void actionSave()
    {
        PortSettingsPojo pojo = settings.application.device.dfuPojo;
        pojo.setComPort(comboPort.getValue());
        pojo.setBaudRate(comboBaudRate.getValue());
        pojo.setDataBits(comboDataBits.getValue());
        pojo.setStopBits(comboStopBits.getValue());
        pojo.setParity(comboParity.getValue());
        // The view's listener on this flag reads the settings stored above.
        pojo.setConfigured(true);
        settings.dialogStage.close();
    }
}
