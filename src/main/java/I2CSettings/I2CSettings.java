package I2CSettings;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloader8bit.UBoot;

/**
 * Opens the I2C settings form of the 8-bit view in its own application-modal window. As in
 * PortSettings, start() can run only once per object.
 */
public class I2CSettings
{

    // Reference to the owning application
    UBoot                       application;

    public I2CSettings(UBoot application)
    {
        this.application = application;
    }

    Stage dialogStage = new Stage();

    public void start() throws Exception
    {
        Parent node = loadFxmlMainForm("I2CSettingsFXML.fxml");

        dialogStage.initModality(Modality.APPLICATION_MODAL);
        dialogStage.setScene(new Scene(node));
        dialogStage.setTitle("I2C Settings");
        dialogStage.show();
    }

    private Parent loadFxmlMainForm(String file) throws IOException
    {
        I2CSettingsFXMLController form = new I2CSettingsFXMLController(this);
        URL location = getClass().getResource(file);
        FXMLLoader loader = new FXMLLoader(location);
        loader.setController(form);
        return loader.load();
    }
}
