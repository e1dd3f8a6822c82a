package portSettings32bit;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;

import portSettings.model.PortSettingsPojo32bit;

/**
 * Controller of the port settings form for the 32-bit view: the same form as the 8-bit one,
 * working on dfuPojo32Bit.
 */
public class PortSettings32bitFXMLController implements Initializable
{

    // The dialog that owns this form
    PortSettings32bit settings;

    @FXML
    private ComboBox<String> comboPort, comboBaudRate, comboDataBits, comboStopBits, comboParity;

    public PortSettings32bitFXMLController(PortSettings32bit settings)
    {
        this.settings = settings;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        PortSettingsPojo32bit pojo = settings.application.device.dfuPojo32Bit;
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
        PortSettingsPojo32bit pojo = settings.application.device.dfuPojo32Bit;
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
