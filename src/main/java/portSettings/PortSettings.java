package portSettings;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloader8bit.UBoot;

/**
 * Opens the port settings form in its own application-modal window. dialogStage is created once
 * per instance, and JavaFX rejects initModality after a stage has been shown, so start() can run
 * only once per object.
 */
public class PortSettings
{

    // Reference to the owning application
    UBoot                       application;

    // Constructor passes in the owning application
    public PortSettings(UBoot application)
    {
        this.application = application;
    }

    // Make object to hold a stage
    Stage dialogStage = new Stage();

    /* This method loads the forms themselves */
    public void start() throws Exception
    {
        // Load in the main form itself and make scene
        Parent node = loadFxmlMainForm("PortSettingsFXML.fxml");

        // Should make this a child of the application
        dialogStage.initModality(Modality.APPLICATION_MODAL);
        dialogStage.setScene(new Scene(node));
        dialogStage.setTitle("Port Settings");
        dialogStage.show();
    }

    // Method to load in the main form itself
    private Parent loadFxmlMainForm(String file) throws IOException
    {
        // Make an instance of the main form controller
        PortSettingsFXMLController form = new PortSettingsFXMLController(this);

        // Load fxml file for port settings form
        URL location = getClass().getResource(file);

        // Make loader and set form's controller
        FXMLLoader loader = new FXMLLoader(location);
        // The controller is set in code rather than named in the FXML, so the form receives this
        // instance through its constructor. It must be set before load() runs.
        loader.setController(form);

        // Attempt to load the controller
        return loader.load();
    }

    public void portSetCurrentCom(String comPort)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
