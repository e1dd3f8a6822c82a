package valvinix;

import console.ConsoleFXMLController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextArea;

/**
 * Controller of the 32-bit console window. It shows each "Console" line of the device model, as
 * the 8-bit console does.
 */
public class ConsoleFXMLController32bit implements Initializable
{

    Console32bit application;

    @FXML
    private TextArea consoleText;

    public ConsoleFXMLController32bit(Console32bit application)
    {
        this.application = application;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        application.application.device.addConsolePropertyChangeListener(ConsoleFXMLController.appendLines(consoleText));
    }

}
