package udpSettings32bit;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

import udpSettings.model.UdpSettingsPojo32bit;

/**
 * Controller of the UDP settings form: the IP address and port the user types, stored in
 * udpPojo32Bit on save.
 */
public class UdpSettings32bitFXMLController implements Initializable
{

    // The dialog that owns this form
    UdpSettings32bit settings;

    @FXML
    private TextField textIpAddress, textIpPort;

    public UdpSettings32bitFXMLController(UdpSettings32bit settings)
    {
        this.settings = settings;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        UdpSettingsPojo32bit pojo = settings.application.device.udpPojo32Bit;
        textIpAddress.setText(pojo.getIpAddress());
        textIpPort.setText(pojo.getIpPort());
    }

    @FXML
    void actionSave()
    {
        UdpSettingsPojo32bit pojo = settings.application.device.udpPojo32Bit;
        pojo.setIpAddress(textIpAddress.getText());
        pojo.setIpPort(textIpPort.getText());
        // The view's listener on this flag reads the address and port stored above.
        pojo.setConfigured(true);
        settings.dialogStage.close();
    }
}
