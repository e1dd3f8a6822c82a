/*
 * Drives the main window: the user picks an architecture in a combo box, and the matching device
 * target's viewer is placed into a pane, replacing whichever viewer was there. Each device model
 * has a protocol-changed flag. Its listener runs settingsMenuUpdate, which enables just the
 * settings menu item for that model's protocol and then clears the flag. Opening a hex file stores
 * its path in TopLevel and in both device models, and remembers its folder in user preferences.
 * The settings and console menu actions only raise flags on the selected model; the device code
 * acts on them.
 */
package toplevel;

import console.Console;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;

import targetdevice.ITargetDevice;

import unified.bootloader.model.UBootModel;
import unified.bootloader.model32bit.UBootModel32bit;
import unified.bootloader32bit.UBoot32;
import unified.bootloader8bit.UBoot;

public class TopLevelFXMLController implements Initializable
{

    // Owning application
    TopLevel               application;
    UBoot32 uBoot32;
    public TopLevelFXMLController(TopLevel application)
    {
        this.application = application;
    }  
    
  
    /**
     * Together these make up the 0.1.5 shown in the About dialog. The window title uses the
     * version that TopLevel reads from its properties instead.
     */
    private final String versionMajor  = "0";
    private final String versionMinor  = "1";
    private final String versionPatch  = "5";
    
    @FXML
    private ComboBox<String> deviceArchitectureOptions;
    @FXML
    private Pane attachingPane;
    @FXML
    private Label labelSelectedHex;
    @FXML
    private Menu menuFile;
    @FXML
    private MenuItem menuOpen;
    @FXML
    private MenuItem menuClose;
    @FXML
    private Menu menuSettings;
    @FXML
    private MenuItem menuSerial;
    @FXML
    private MenuItem menuUDP;
    @FXML
    private MenuItem menuUSB;
    @FXML
    private MenuItem menuI2C;
    @FXML
    private Menu menuTools;
    @FXML
    private MenuItem menuConsole;
    @FXML
    private Menu menuHelp;
    @FXML
    private MenuItem menuAbout;
    FileChooser fileOpenDialog = new FileChooser();
    
    Console consoleTopLevel = null;
    private final String arch8Bit = "8-bit";
    private final String arch32Bit = "32-bit";
    private final String protSerial = "UART";
    private final String protUDP = "UDP";
    private final String protUSB = "USB";
    private final String protI2C = "I2C";
    /**
     * Both device targets are built up front. Switching architecture swaps their viewers without
     * rebuilding them, so each keeps its own model state.
     */
    ITargetDevice<UBootModel> dev = new UBoot();
    ITargetDevice<UBootModel32bit> dev32 = new UBoot32();
    
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // application is set in the constructor before FXMLLoader calls this, so the shared
        // MVController is available to both devices here.
        dev.injectController(application.mvcController);
        dev32.injectController(application.mvcController);

        deviceArchitectureOptions.getSelectionModel().clearSelection();
        deviceArchitectureOptions.getItems().add(arch8Bit);
        deviceArchitectureOptions.getItems().add(arch32Bit);
        // With no architecture chosen yet, every protocol item starts disabled.
        menuSerial.setDisable(true);
        menuUDP.setDisable(true);
        menuUSB.setDisable(true);
        menuI2C.setDisable(true);
        
        
        
        deviceArchitectureOptions.getSelectionModel().selectedItemProperty()
            .addListener(new ChangeListener<String>()
            {
                @Override
                public void changed( ObservableValue<? extends String> observable, String oldValue, String newValue)
                {
                    // Any architecture change enables UART first. Once the view is in place,
                    // settingsMenuUpdate enables the item of that view's protocol instead.
                    menuSerial.setDisable(false);
                    menuUDP.setDisable(true);
                    menuUSB.setDisable(true);
                    menuI2C.setDisable(true);
                    
                    if (newValue.compareTo(arch8Bit) == 0)
                    {

                        // The pane holds at most one viewer at index 0, and removing it first
                        // keeps it that way before the new one is added.
                        if(attachingPane.getChildren().size() != 0)
                        {
                            attachingPane.getChildren().remove(0);
                        }
                        attachingPane.getChildren().add(dev.getViewer());
                    }
                    else if (newValue.compareTo(arch32Bit) == 0)
                    {
                        if(attachingPane.getChildren().size() != 0)
                        {
                            attachingPane.getChildren().remove(0);
                        }
                        attachingPane.getChildren().add(dev32.getViewer());
                    }
                    else
                    {
                        if(attachingPane.getChildren().size() != 0)
                        {
                            attachingPane.getChildren().remove(0);
                        }
                    }
                    settingsMenuUpdate();
                }
            });
        
        // When either model raises its flag, the menu update runs again, so the enabled item
        // follows a protocol chosen inside the device view.
        dev32.getModel().ubootPojo32Bit.getProtocolChanged().addListener(new ChangeListener<Boolean>() {
            @Override public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                settingsMenuUpdate();
            }
        });
        
        dev.getModel().ubootPojo.getProtocolChanged().addListener(new ChangeListener<Boolean>() {
            @Override public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
               settingsMenuUpdate();
            }
        });
    }
    

    @FXML
    void actionClose(ActionEvent event)
    {
            System.exit(0);
    }

    @FXML
    void actionAbout(ActionEvent event)
    {
        
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("About");
        alert.setHeaderText("Bootloader Build Information");
        alert.setContentText("Unified Bootloader Application v" +
                         versionMajor + '.' +
                         versionMinor + '.' +
                         versionPatch    + "\n "  
                    + "For more information visit: http://bootloader-vendor.example/bootloader\n");
            
        alert.showAndWait();
    }

    @FXML
    void actionOpenHex()
    { 
        try
        {
            // Opens in the folder saved under FilePath, or in the user's home when nothing has
            // been saved yet.
            fileOpenDialog.setInitialDirectory( new java.io.File(java.util.prefs.Preferences.userNodeForPackage(this.getClass()).get("FilePath", 
                                                                       System.getProperty("user.home"))));

            fileOpenDialog.getExtensionFilters().add(new FileChooser.ExtensionFilter(".hex", "*.hex"));
            File fileChosen = fileOpenDialog.showOpenDialog(application.root.getScene().getWindow());
            if ( fileChosen != null)
            {
                labelSelectedHex.setText(fileChosen.getName() + " loaded");
                this.application.setFileName(fileChosen.getAbsolutePath());
                dev.getModel().ubootPojo.setFileName(fileChosen.getAbsolutePath());
                dev32.getModel().ubootPojo32Bit.setFileName(fileChosen.getAbsolutePath());
                // Saves the folder part of the path for the next opening: for
                // "/home/u/fw/app.hex", indexOf("app.hex") is 11 and substring(0,11) gives
                // "/home/u/fw/".
                java.util.prefs.Preferences.userNodeForPackage(this.getClass()).put("FilePath", fileChosen.getAbsolutePath().substring(0,fileChosen.getAbsolutePath().indexOf(fileChosen.getName())));
            }
        }
        catch(IllegalArgumentException ex)
        {
            // Stored folder no longer valid: fall back to the user's home directory
            if(ex.getMessage().contains("Folder parameter must be a valid folder"))
            {
                fileOpenDialog.setInitialDirectory( new java.io.File(System.getProperty("user.home")));
                fileOpenDialog.getExtensionFilters().add(new FileChooser.ExtensionFilter(".hex", "*.hex"));
                // The dialog is shown again from the home folder, so the user still gets to pick a
                // file after the saved folder is rejected.
                File fileChosen = fileOpenDialog.showOpenDialog(application.root.getScene().getWindow());
                if ( fileChosen != null)
                {
                    labelSelectedHex.setText(fileChosen.getName() + " loaded");
                    this.application.setFileName(fileChosen.getAbsolutePath());
                    dev.getModel().ubootPojo.setFileName(fileChosen.getAbsolutePath());
                    dev32.getModel().ubootPojo32Bit.setFileName(fileChosen.getAbsolutePath());
                    java.util.prefs.Preferences.userNodeForPackage(this.getClass()).put("FilePath", fileChosen.getAbsolutePath().substring(0,fileChosen.getAbsolutePath().indexOf(fileChosen.getName())));
                }
            }
        }
        
    }
    
    /**
     * The combo value picks which model to read. Within the chosen branch, the first protocol the
     * type text contains decides which single item is enabled. Both branches then clear the flag
     * so the model can raise it again, since a ChangeListener is only told of real value changes.
     */
    private void settingsMenuUpdate()
    {
        if(deviceArchitectureOptions.getValue().contains(arch32Bit))
        {
            // The 32-bit branch checks UART, UDP and USB in that order. A type that matches none
            // of them leaves the items as the previous call set them.
            if(dev32.getModel().ubootPojo32Bit.getProtocolType().contains("UART"))
            {
                menuSerial.setDisable(false);
                menuUDP.setDisable(true);
                menuUSB.setDisable(true);
                menuI2C.setDisable(true);
                menuI2C.setDisable(true);
            }
            else if(dev32.getModel().ubootPojo32Bit.getProtocolType().contains(protUDP))
            {
                menuSerial.setDisable(true);
                menuUDP.setDisable(false);
                menuUSB.setDisable(true);
                menuI2C.setDisable(true);
            }
            else if(dev32.getModel().ubootPojo32Bit.getProtocolType().contains(protUSB))
            {
                menuSerial.setDisable(true);
                menuUDP.setDisable(true);
                menuUSB.setDisable(false);
                menuI2C.setDisable(true);
            }
            dev32.getModel().ubootPojo32Bit.setProtocolChanged(false);
        }
        else if(deviceArchitectureOptions.getValue().contains(arch8Bit))
        {

            // The 8-bit branch checks only UART and then I2C. Any other type leaves the menu items
            // unchanged.
            if(dev.getModel().ubootPojo.getProtocolType().contains("UART"))
            {
                menuSerial.setDisable(false);
                menuUDP.setDisable(true);
                menuUSB.setDisable(true);
                menuI2C.setDisable(true);
                menuI2C.setDisable(true);

            }
            else if(dev.getModel().ubootPojo.getProtocolType().contains(protI2C))
            {
                menuSerial.setDisable(true);
                menuUDP.setDisable(true);
                menuUSB.setDisable(true);
                menuI2C.setDisable(false);
            }
            

            dev.getModel().ubootPojo.setProtocolChanged(false);
        }
        
    }
    
    @FXML
    void actionSettings()
    {
        // Only "8-bit" goes to the 8-bit model; any other value, including "32-bit", goes to the
        // 32-bit one.
        if(deviceArchitectureOptions.getValue().contains(arch8Bit))
        {
            // Raising this flag is the only effect here; the selected device's code decides what
            // the settings request opens.
            dev.getModel().ubootPojo.setConfigurationChangedState(true);
        }
        else
        {
            dev32.getModel().ubootPojo32Bit.setConfigurationChangedState(true);
        }
    }
    
    @FXML
    void actionConsole()
    {
        // Same routing as actionSettings: 8-bit goes to the 8-bit model, anything else to the
        // 32-bit one. Before an architecture is chosen there is no console to show.
        if(deviceArchitectureOptions.getValue() == null)
        {
            return;
        }
        if(deviceArchitectureOptions.getValue().contains(arch8Bit))
        {
            dev.getModel().ubootPojo.setConsoleState(true);
        }
        else
        {
            dev32.getModel().ubootPojo32Bit.setConsoleState(true);
        }
    }
    
    @FXML
    void actionUSB()
    {
        
    }
    
    @FXML
    void actionUDP()
    {
        
    }
}
