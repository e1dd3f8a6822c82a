/*
 * Same single-window pattern for the 32-bit tool: a lazily created instance loads
 * ConsoleFXML32bit.fxml with a controller given this object, and init displays the window.
 */
package valvinix;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloader32bit.UBoot32;

public class Console32bit
{

    private static Console32bit consoleApplication = null;

    Stage dialogStage = new Stage();
    UBoot32 application;

    private Console32bit(UBoot32 application)
    {
        this.application = application;
        // A load failure is only logged, so the instance is still created and returned, but its
        // stage keeps no scene.
        try
        {
            start();
        } catch (Exception ex)
        {
            Logger.getLogger(Console32bit.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static Console32bit getConsole(UBoot32 application)
    {
        if (consoleApplication == null)
        {
            consoleApplication = new Console32bit(application);
            return consoleApplication;
        }
        return consoleApplication;
    }

    public void start() throws Exception
    {
        Parent node = loadFxmlMainForm("ConsoleFXML32bit.fxml");
        // Must happen before the first show, so start runs in the constructor ahead of any init
        // call.
        dialogStage.initModality(Modality.WINDOW_MODAL);
        dialogStage.setScene(new Scene(node));
        dialogStage.setTitle("Console");
    }

    public void init() throws Exception
    {
        dialogStage.show();
    }

    private Parent loadFxmlMainForm(String file) throws IOException
    {
        ConsoleFXMLController32bit form = new ConsoleFXMLController32bit(this);
        // The name resolves relative to this class's package; a missing file yields a null
        // location and load then throws.
        URL location = getClass().getResource(file);
        FXMLLoader loader = new FXMLLoader(location);
        loader.setController(form);

        return loader.load();
    }

}
