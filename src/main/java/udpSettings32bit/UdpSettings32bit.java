package udpSettings32bit;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloader32bit.UBoot32;

/**
 * Opens the UDP settings form of the 32-bit view in its own application-modal window. As in
 * PortSettings, start() can run only once per object.
 */
public class UdpSettings32bit
{

    // Reference to the owning application
    UBoot32                     application;

    public UdpSettings32bit(UBoot32 application)
    {
        this.application = application;
    }

    Stage dialogStage = new Stage();

    public void start() throws Exception
    {
        Parent node = loadFxmlMainForm("UdpSettings32bitFXML.fxml");

        dialogStage.initModality(Modality.APPLICATION_MODAL);
        dialogStage.setScene(new Scene(node));
        dialogStage.setTitle("UDP Settings");
        dialogStage.show();
    }

    private Parent loadFxmlMainForm(String file) throws IOException
    {
        UdpSettings32bitFXMLController form = new UdpSettings32bitFXMLController(this);
        URL location = getClass().getResource(file);
        FXMLLoader loader = new FXMLLoader(location);
        loader.setController(form);
        return loader.load();
    }
}
