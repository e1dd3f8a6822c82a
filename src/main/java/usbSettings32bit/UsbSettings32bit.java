package usbSettings32bit;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloader32bit.UBoot32;

/**
 * Opens the USB settings form of the 32-bit view in its own application-modal window. As in
 * PortSettings, start() can run only once per object.
 */
public class UsbSettings32bit
{

    // Reference to the owning application
    UBoot32                     application;

    public UsbSettings32bit(UBoot32 application)
    {
        this.application = application;
    }

    Stage dialogStage = new Stage();

    public void start() throws Exception
    {
        Parent node = loadFxmlMainForm("UsbSettings32bitFXML.fxml");

        dialogStage.initModality(Modality.APPLICATION_MODAL);
        dialogStage.setScene(new Scene(node));
        dialogStage.setTitle("USB Settings");
        dialogStage.show();
    }

    private Parent loadFxmlMainForm(String file) throws IOException
    {
        UsbSettings32bitFXMLController form = new UsbSettings32bitFXMLController(this);
        URL location = getClass().getResource(file);
        FXMLLoader loader = new FXMLLoader(location);
        loader.setController(form);
        return loader.load();
    }
}
