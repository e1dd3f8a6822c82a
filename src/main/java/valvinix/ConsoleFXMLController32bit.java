package valvinix;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextArea;

import observers.ALoraObserver;

import unified.bootloader.model32bit.UBootModel32bit;

/**
 * Controller of the 32-bit console window. It shows each "Console" line of the device model.
 */
public class ConsoleFXMLController32bit implements Initializable
{

    Valvinix application;

    @FXML
    private TextArea consoleText;

    public ConsoleFXMLController32bit(Valvinix application)
    {
        this.application = application;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        application.application.device.addConsolePropertyChangeListener(new ALoraObserver<UBootModel32bit>()
        {
            @Override
            public void handleEvent(UBootModel32bit value, String whatChanged)
            {
                // The model queues one line per "Console" event and gives it out once, so it is
                // taken here, on the caller's thread. "Progress" events carry no line.
                if (whatChanged.compareTo("Console") == 0)
                {
                    String line = value.getConsoleText();
                    Platform.runLater(() -> consoleText.appendText(line + "\n"));
                }
            }
        });
    }

}
