package portSettings32bit;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloader32bit.UBoot32;

/**
 * Opens the port settings form of the 32-bit view in its own application-modal window. The form
 * is the 8-bit one, loaded with a controller that works on dfuPojo32Bit. As in PortSettings,
 * start() can run only once per object.
 */
public class PortSettings32bit
{

    // Reference to the owning application
    UBoot32                     application;

    public PortSettings32bit(UBoot32 application)
    {
        this.application = application;
    }

    Stage dialogStage = new Stage();

    public void start() throws Exception
    {
        Parent node = loadFxmlMainForm("/portSettings/PortSettingsFXML.fxml");

        dialogStage.initModality(Modality.APPLICATION_MODAL);
        dialogStage.setScene(new Scene(node));
        dialogStage.setTitle("Port Settings");
        dialogStage.show();
    }

    private Parent loadFxmlMainForm(String file) throws IOException
    {
        PortSettings32bitFXMLController form = new PortSettings32bitFXMLController(this);

        // An absolute path, as the form lives in the 8-bit package
        URL location = getClass().getResource(file);

        FXMLLoader loader = new FXMLLoader(location);
        loader.setController(form);
        return loader.load();
    }
}
