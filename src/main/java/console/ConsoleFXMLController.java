package console;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextArea;

import observers.ALoraObserver;

import unified.bootloader.model.IDeviceModel;

/**
 * Controller of the 8-bit console window. It shows each "Console" line of the device model.
 */
public class ConsoleFXMLController implements Initializable
{

    Console application;

    @FXML
    private TextArea consoleText;

    public ConsoleFXMLController(Console application)
    {
        this.application = application;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        application.application.device.addConsolePropertyChangeListener(appendLines(consoleText));
    }

    /**
     * A console listener that appends each "Console" line of a device model to the text area. The
     * model queues one line per "Console" event and gives it out once, so it is taken in the
     * listener, on the caller's thread. "Progress" events carry no line.
     */
    public static ALoraObserver<IDeviceModel> appendLines(TextArea consoleText)
    {
        return new ALoraObserver<IDeviceModel>()
        {
            @Override
            public void handleEvent(IDeviceModel value, String whatChanged)
            {
                if (whatChanged.compareTo("Console") == 0)
                {
                    String line = value.getConsoleText();
                    Platform.runLater(() -> consoleText.appendText(line + "\n"));
                }
            }
        };
    }

}
