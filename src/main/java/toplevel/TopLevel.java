/*
 * Starts the JavaFX application: it reads a version string from a properties resource, loads the
 * main FXML form with a TopLevelFXMLController bound to this instance, applies the stylesheet and
 * icon, and shows the window. The loaded root goes into a static field so that the controller can
 * reach the window that owns its file dialog. The path of the chosen hex file is kept here behind
 * synchronized accessors. The controller passes this instance's MVController to both device
 * targets.
 */
package toplevel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import unified.bootloader8bit.IMVController;
import unified.bootloader8bit.MVController;

public class TopLevel extends Application
{
    
    private static final Logger LOG = Logger.getLogger(TopLevel.class.getName());

    /**
     * Created during construction, before start runs, so it exists when the controller's
     * initialize injects it into both devices.
     */
    protected IMVController     mvcController = new MVController();
    public static Parent        root = null;
    private String fileName = null;

    private String version = "";

    @Override
    public void start(Stage primaryStage) throws Exception
    {
         try
        {
            Properties prop = new Properties();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();           
            // This returns null when the resource is absent. In that case load throws, the catch
            // logs it, and the title ends with an empty version.
            InputStream stream = loader.getResourceAsStream("version.properties");          
            prop.load(stream);
            stream.close();
            version =  prop.getProperty("project.version", "");
        }
        catch(Exception ex)
        {
            LOG.log(Level.INFO, "Version properties file not found", ex);
        }
        
        root = loadFxmlMainForm("TopLevelFXML.fxml");
        
        Scene scene = new Scene(root);
        scene.getStylesheets().clear();
        scene.getStylesheets().add(this.getClass().getResource("mcc_modena.css").toExternalForm());
        primaryStage.getIcons().add(new Image(this.getClass().getResource("memory.png").toExternalForm()));
        primaryStage.setScene(scene);
        primaryStage.setTitle("Unified Bootloader Application " + version) ;
        primaryStage.show();
    }

    private Parent loadFxmlMainForm(String file) throws IOException
    {
        // The controller receives this object before loading, so its application field is already
        // set when FXMLLoader calls its initialize.
        TopLevelFXMLController form = new TopLevelFXMLController(this);
        URL location = getClass().getResource(file);
        FXMLLoader loader = new FXMLLoader(location);
        loader.setController(form);
        return loader.load();
    }

    public static void main(String[] args)
    {
        launch(args);
    }
    
    @Override
    public void stop() throws Exception 
    {
        super.stop(); 
        // Ends the JVM once JavaFX shutdown is done, so threads that are still running cannot keep
        // the process alive.
        System.exit(0);
    }

    public synchronized void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
    
    public synchronized String getFileName()
    {
        return fileName;
    }
   
}
