/*
 * Keeps one console window per run: the first getConsole call builds it by loading an FXML form
 * whose controller receives this instance, and init shows it.
 */
package console;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloader8bit.UBoot;

public class Console
{
    private static Console consoleApplication = null;

    Stage dialogStage = new Stage();
    UBoot application;

    private Console(UBoot application)
    {
        this.application = application;
        try
        {
            start();
        } 
        catch (Exception ex)
        {
            Logger.getLogger(Console.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Only the first caller's application is kept; later arguments are ignored. Must run on the
     * JavaFX thread, since the Stage field is constructed along with the instance.
     */
    public static Console getConsole(UBoot application)
    {
        if (consoleApplication == null)
        {
            consoleApplication = new Console(application);
            return consoleApplication;
        }
        return consoleApplication;
    }

    public void start() throws Exception
    {
        Parent node = loadFxmlMainForm("ConsoleFXML.fxml");
        // Modality is accepted only before the stage is first shown, so start must precede init.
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
        ConsoleFXMLController form = new ConsoleFXMLController(this);
        URL location = getClass().getResource(file);
        FXMLLoader loader = new FXMLLoader(location);
        // The controller is set in code, so the FXML must not name its own controller.
        loader.setController(form);

        return loader.load();
    }

}
