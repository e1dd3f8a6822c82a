/*
 * Drives a JavaFX bootloader screen for PIC16 and PIC18 parts. It gathers the protocol (UART or
 * I2C), the architecture, six hex memory-layout fields and two programming options into the
 * model's ubootPojo. It also opens the port or I2C settings dialogs, connects through a serial
 * adapter or a USB-to-I2C bridge, and runs one bootload command. initialize wires every listener.
 * A true configuration-changed flag leads to configureSettings, which opens a dialog. When the
 * dialog flips a configured flag, configureLabelUpdate applies and shows the settings.
 * programDevice then connects, installs a controller with Success and Failure handlers, and
 * executes. The handlers disconnect the link held in the shared commsInterface field, and the
 * Progress events advance progressCurrent against progressMax.
 */
package unified.bootloader8bit;

import I2CSettings.I2CSettings;

import com.microchip.core.util.HexOnlyValidator;
import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import commands.BootloadDFUFED;
import commands.BootloadI2CDFUFED;
import commands.ICommand;

import console.Console;

import i2cReadWriteStopXferFunctions.MCPUSBI2CBridgeAdapter;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;

import observers.ALoraObserver;

import portSettings.PortSettings;

import toplevel.JavaFXTextFieldChangeListener;

import uartjsscadapter.JSSCSerialPortAdapter;

import unified.bootloader.model.IDeviceModel;
import unified.bootloader.model.UBootModel;

import usbhid4javaserviceprovider.Hid4JavaUSBAdapter;

public class UBootFXMLController implements Initializable {
    UBoot application;
    /**
     * Created once and reused for every serial connect. Its port name and line settings persist
     * between calls, so a later connect uses whatever configureLabelUpdate last stored.
     */
    JSSCSerialPortAdapter jsscDriverInterface = new JSSCSerialPortAdapter();
    /**
     * Created once and reused as the USB link beneath the I2C bridge adapter.
     */
    Hid4JavaUSBAdapter    usbDriverInterface = new Hid4JavaUSBAdapter();
    /**
     * Points at whichever adapter was assigned last. handleDisconnect closes this reference, so it
     * must still hold the link opened by ConnectSerial or ConnectI2C when Success or Failure
     * fires. configureSettings and configureLabelUpdate also reassign it.
     */
    CommunicationsInterface commsInterface;
    /**
     * Sits on top of the USB adapter. Its lower layer is set both in configureI2CSettings and
     * again after a successful ConnectI2C.
     */
    I2CSoftwareLibraryCommunicationsInterface i2cInterface = new MCPUSBI2CBridgeAdapter();
    @FXML
    private ComboBox<String> deviceList;
    @FXML
    private ComboBox<String> comboProtocol;
    
    /**
     * initialize dereferences application at once, so it must be non-null before the FXML loader
     * calls initialize.
     */
    public UBootFXMLController(UBoot application) {
          this.application = application;
        }
    /**
     * Protocol values are matched with contains() against these, not with equals.
     */
    private final String stringUART = "UART";
    private final String stringI2C = "I2C";
    @FXML
    private Label labelConfigStatus;
    @FXML
    private ProgressBar progress;
    @FXML
    private TextField programMemorySize, bootloaderOffset, eepromOffset, eepromMemorySize, configOffset, configMemorySize;
    @FXML
    private Label labelStatusResult;
    @FXML
    private CheckBox configWordsProgramOption, eedataPorgramOption;

    FileChooser fileOpenDialog = new FileChooser();
    /**
     * Maps each of the six hex text fields to its validating listener. It is filled in initialize
     * as each listener is attached.
     */
    Map<TextField, JavaFXTextFieldChangeListener<UBootModel>> changeListener = new HashMap<>();
    Console console = null;
    /**
     * Total step count for the progress bar. It is recomputed on each WriteBlockSize event. Until
     * then it is 100, so 50 Progress events would show 0.5.
     */
    int progressMax = 100;
    /**
     * Counts Progress events within one programming run. programSerial and programI2C reset it to
     * 1.
     */
    int progressCurrent = 1;
     /**
      * labelConfigStatus holds this text until a configuration succeeds. The Property observer
      * compares against it to decide whether to report a connection.
      */
     private final String stringNotConfigured = "Not Configured";
     private final String stringReady = "Ready";
     private final String stringConnected = "Device Connected Successfully";
     private final String stringNoConnection = "No Current Device Connection";

    /**
     * Listener order matters. The protocol and architecture listeners are attached before
     * select("UART") and selectFirst(), so those selections fire them. The hex field listeners are
     * attached before selectFirst(), so the architecture defaults pass through validation into
     * ubootPojo.
     */
    public void initialize(URL url, ResourceBundle rb) {
        jsscDriverInterface.setTimeOut(1000);
        usbDriverInterface.setTimeOut(50000);
        // Sets the protocol directly, because the combo listener that would do it is not attached
        // yet.
        application.device.ubootPojo.setProtocolType("UART");
        labelStatusResult.setText("Communication Method: " + "UART");
        labelConfigStatus.setText(stringNotConfigured);
        comboProtocol.getItems().add("UART");
        comboProtocol.getItems().add("I2C");
         // Add events to the combobox control
        comboProtocol.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>()  {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    labelStatusResult.setText(stringNoConnection);
                    labelConfigStatus.setText(stringNotConfigured);
                    application.device.ubootPojo.setProtocolType(newValue);
                    application.device.ubootPojo.setProtocolChanged(true);
                    System.out.println(application.device.ubootPojo.getProtocolType() + " Protocol Selected");
                }
            }
        });
        // Fires the listener above, so protocolChanged is already true after startup.
        comboProtocol.getSelectionModel().select("UART");
        progress.setProgress(0);
        // Open the configuration dialogs when the configuration state of ubootPojo is set
		application.getModel().ubootPojo.getConfigurationChangedState().addListener(new ChangeListener<Boolean>() {		
		@Override
		public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
				Boolean newValue) {
			if(application.getModel().ubootPojo.getConfigurationChangedState().getValue()) {
               configureSettings();
           }
            }
		});
        // Show the console when the console state is set
        application.getModel().ubootPojo.getConsoleState().addListener(new ChangeListener<Boolean>() {		
		@Override
		public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
				Boolean newValue) {
			if(application.getModel().ubootPojo.getConsoleState().getValue()) {
              showConsole();
           }
            }
		});
        // Template for all six hex fields. Any text the validator rejects (validate returns null)
        // turns the field red and starts the blinking animation, and the pojo keeps its last valid
        // value. Accepted text turns the field blue and is written only while
        // device.updateValueFlag is true.
        JavaFXTextFieldChangeListener<UBootModel> listener = new JavaFXTextFieldChangeListener<UBootModel>(bootloaderOffset, application.device) {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    // Here validator resolves to the listener's own member, not the later local
                    // variable. setValidator below must therefore run before the listener is
                    // attached to the text property.
                    String validatedValue = validator.validate(newValue);
                    if (validatedValue != null) {
                        animation.stop();
                        textField.setStyle("-fx-text-inner-color: blue; -fx-border-color: blue; -fx-opacity: 1.0");
                        if(device.updateValueFlag){
                        device.ubootPojo.setBootloaderOffset(validatedValue);
                        }
                    } else {
                        textField.setStyle("-fx-text-inner-color: red; -fx-border-color: red; -fx-background-color: lightpink");
                        animation.playFromStart();
                    }
                }
            }
        };
        // Each field gets its own HexOnlyValidator. The order is: install the validator, record
        // the listener in the map, then attach it so the first text change already validates.
        HexOnlyValidator validator = new HexOnlyValidator();
        listener.setValidator(validator);
        changeListener.put(bootloaderOffset, listener);
        bootloaderOffset.textProperty().addListener(listener);
        //Program Memory Size
        //-----------------------
        JavaFXTextFieldChangeListener<UBootModel> listenerPMS = new JavaFXTextFieldChangeListener<UBootModel>(programMemorySize, application.device) {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    String validatedValue = validator.validate(newValue);
                    if (validatedValue != null) {
                        animation.stop();
                        textField.setStyle("-fx-text-inner-color: blue; -fx-border-color: blue; -fx-opacity: 1.0");
                        if(device.updateValueFlag){
                        device.ubootPojo.setProgramMemorySize(validatedValue);
                        }
                    } else {
                        textField.setStyle("-fx-text-inner-color: red; -fx-border-color: red; -fx-background-color: lightpink");
                        animation.playFromStart();
                    }
                }
            }
        };
        HexOnlyValidator validatorPMS = new HexOnlyValidator();
        listenerPMS.setValidator(validatorPMS);
        changeListener.put(programMemorySize, listenerPMS);
        programMemorySize.textProperty().addListener(listenerPMS);
        //Eeprom offset
        //---------------------
        JavaFXTextFieldChangeListener<UBootModel> listenerEO = new JavaFXTextFieldChangeListener<UBootModel>(eepromOffset, application.device) {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    String validatedValue = validator.validate(newValue);
                    if (validatedValue != null) {
                        animation.stop();
                        textField.setStyle("-fx-text-inner-color: blue; -fx-border-color: blue; -fx-opacity: 1.0");
                        if(device.updateValueFlag){
                        device.ubootPojo.setByteAlignedeepromMemoryOffset(validatedValue);
                        }
                    } else {
                        textField.setStyle("-fx-text-inner-color: red; -fx-border-color: red; -fx-background-color: lightpink");
                        animation.playFromStart();
                    }
                }
            }
        };
        HexOnlyValidator validatorEO = new HexOnlyValidator();
        listenerEO.setValidator(validatorEO);
        changeListener.put(eepromOffset, listenerEO);
        eepromOffset.textProperty().addListener(listenerEO);
        //eepromMemorySize
        //----------------------
        JavaFXTextFieldChangeListener<UBootModel> listenerES = new JavaFXTextFieldChangeListener<UBootModel>(eepromMemorySize, application.device) {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    String validatedValue = validator.validate(newValue);
                    if (validatedValue != null) {
                        animation.stop();
                        textField.setStyle("-fx-text-inner-color: blue; -fx-border-color: blue; -fx-opacity: 1.0");
                        if(device.updateValueFlag){
                        device.ubootPojo.setSetbyteAlignedeepromSize(validatedValue);
                        }
                    } else {
                        textField.setStyle("-fx-text-inner-color: red; -fx-border-color: red; -fx-background-color: lightpink");
                        animation.playFromStart();
                    }
                }
            }
        };
        HexOnlyValidator validatorES = new HexOnlyValidator();
        listenerES.setValidator(validatorES);
        changeListener.put(eepromMemorySize, listenerES);
        eepromMemorySize.textProperty().addListener(listenerES);
        //configOffset
        //----------------------
        JavaFXTextFieldChangeListener<UBootModel> listenerCMO = new JavaFXTextFieldChangeListener<UBootModel>(configOffset, application.device) {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    String validatedValue = validator.validate(newValue);
                    if (validatedValue != null) {
                        animation.stop();
                        textField.setStyle("-fx-text-inner-color: blue; -fx-border-color: blue; -fx-opacity: 1.0");
                        if(device.updateValueFlag){
                        device.ubootPojo.setByteAlignedConfigMemoryOffset(validatedValue);
                        }
                    } else {
                        textField.setStyle("-fx-text-inner-color: red; -fx-border-color: red; -fx-background-color: lightpink");
                        animation.playFromStart();
                    }
                }
            }
        };
        HexOnlyValidator validatorCMO = new HexOnlyValidator();
        listenerCMO.setValidator(validatorCMO);
        changeListener.put(configOffset, listenerCMO);
        configOffset.textProperty().addListener(listenerCMO);
        //configMemorySize
        //---------------------
        JavaFXTextFieldChangeListener<UBootModel> listenerCMS = new JavaFXTextFieldChangeListener<UBootModel>(configMemorySize, application.device) {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    String validatedValue = validator.validate(newValue);
                    if (validatedValue != null) {
                        animation.stop();
                        textField.setStyle("-fx-text-inner-color: blue; -fx-border-color: blue; -fx-opacity: 1.0");
                        if(device.updateValueFlag){
                        device.ubootPojo.setSetbyteAlignedConfigSize(validatedValue);
                        }
                    } else {
                        textField.setStyle("-fx-text-inner-color: red; -fx-border-color: red; -fx-background-color: lightpink");
                        animation.playFromStart();
                    }
                }
            }
        };
        HexOnlyValidator validatorCMS = new HexOnlyValidator();
        listenerCMS.setValidator(validatorCMS);
        changeListener.put(configMemorySize, listenerCMS);
        configMemorySize.textProperty().addListener(listenerCMS);
        //Add checkbox EEDATA programming
        eedataPorgramOption.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue != null) {
                    if (newValue == true) {
                        application.device.ubootPojo.setProgramEEData("Enabled");
                    } else {
                        application.device.ubootPojo.setProgramEEData("Disabled");
                    }
                }
            }
        });
        //Add checkbox configuration words programming
        configWordsProgramOption.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue != null) {
                    if (newValue == true) {
                        application.device.ubootPojo.setProgramConfigurationWords("Enabled");
                    } else {
                        application.device.ubootPojo.setProgramConfigurationWords("Disabled");
                    }
                }
            }
        });
        // The console is fetched once here. showConsole only calls init on this instance.
        console = Console.getConsole(application);
        // Model events are marshalled with Platform.runLater so that label updates run on the
        // JavaFX application thread. A "Property" event reports a connection only when a
        // configuration has been shown.
        application.device.addPropertyChangeListener(new ALoraObserver<UBootModel>(){
            @Override
            public void handleEvent(UBootModel value, final String whatChanged) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (whatChanged.compareTo("Property") == 0)
                            if(!labelConfigStatus.getText().equals(stringNotConfigured)){
                                labelStatusResult.setText(stringConnected);
                            }
                        
                        
                        }
                    });
            }
        });
        
        application.device.addPropertyChangeListener(new ALoraObserver<UBootModel>(){
            @Override
            public void handleEvent(UBootModel value, final String whatChanged) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // progressMax = (programMemorySize - bootloaderOffset) / writeBlockSize,
                        // with each hex string parsed after stripping "0x". With the PIC16
                        // defaults and a block size of 0x40: (16384 - 1536) / 64 = 232 steps.
                        // Integer division drops any remainder, and a block size of 0 would throw
                        // ArithmeticException.
                        if (whatChanged.compareTo("WriteBlockSize") == 0)
                            progressMax =    ((Integer.parseInt(application.getModel().ubootPojo.getProgramMemorySize().replace("0x", ""), 16)-Integer.parseInt(application.getModel().ubootPojo.getBootloaderOffset().replace("0x", ""), 16)) //Program memory size minus the offset
                                        / Integer.parseInt(application.getModel().ubootPojo.getWriteBlockSize().replace("0x", ""), 16)); //Write Block Size.
                                
                        }
                    });
            }
        });
        // Add listener to console pojo for process percent complete to show on progress bar.
        
        application.device.addConsolePropertyChangeListener(new ALoraObserver<UBootModel>() {
                @Override
                public void handleEvent(UBootModel value, final String whatChanged) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            if (whatChanged.compareTo("Progress") == 0){
                                // Each "Progress" event counts one step. progressCurrent
                                // restarts at 1 in programSerial and programI2C, so the first
                                // event of a run shows 1/progressMax.
                                progress.setProgress( (double)progressCurrent/progressMax);
                                progressCurrent++;
                                }
                            }
                        });
                }
        }); 
        // Add listeners to i2c and dfu pojos for monitoring software configuration status.
        application.getModel().i2cPojo.getConfigured().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
                    Boolean newValue) {
                configureLabelUpdate();
            }
        });
        // Same as the I2C listener, for the serial (dfu) configured flag.
        application.getModel().dfuPojo.getConfigured().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
                    Boolean newValue) {
                configureLabelUpdate();
            }
        });
        // Only these two architectures are offered. selectFirst below picks PIC16 and so loads its
        // defaults through the listener.
        deviceList.getItems().add("PIC16");
        deviceList.getItems().add("PIC18");
        deviceList.getSelectionModel().clearSelection();
        deviceList.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    // The architecture is stored before the defaults are applied, so the pojo
                    // holds the matching architecture while the field listeners write the new
                    // values.
                    application.device.ubootPojo.setDeviceArchitecture(newValue);
                    System.out.println(application.device.ubootPojo.getDeviceArchitecture());
                    architectureDefaults();
                    }
            
            }
        });
        deviceList.getSelectionModel().selectFirst();
    }
        /**
         * Fills the six fields by setText. Each call passes through that field's hex listener,
         * which means the defaults reach ubootPojo only while updateValueFlag is true. The
         * all-zero branch covers any value containing neither name.
         */
        private void architectureDefaults(){
            if(deviceList.getValue().contains("PIC16")){
                bootloaderOffset.setText("0x600");
                programMemorySize.setText("0x4000");
                eepromOffset.setText("0x1E000");
                eepromMemorySize.setText("0x40");
                configOffset.setText("0x10000");
                configMemorySize.setText("0x0E");
            }else if(deviceList.getValue().contains("PIC18")){
                bootloaderOffset.setText("0x300");
                programMemorySize.setText("0x4000");
                eepromOffset.setText("0xF00000");
                eepromMemorySize.setText("0x100");
                configOffset.setText("0x300000");
                configMemorySize.setText("0x0E");
            } else{
                bootloaderOffset.setText("0x00");
                programMemorySize.setText("0x00");
                eepromOffset.setText("0x00");
                eepromMemorySize.setText("0x00");
                configOffset.setText("0x00");
                configMemorySize.setText("0x00");
            }
        
        }
        /**
         * Marks the selected protocol's pojo as unconfigured, then opens its settings dialog. The
         * change-state flag is cleared at the end even when neither protocol matches.
         */
        private void configureSettings(){
              String currentProtocol = comboProtocol.getValue();
              if (currentProtocol.contains(stringUART)) {
                    application.device.dfuPojo.setConfigured(false);
                    configureComSettings();
                    }else if (currentProtocol.contains(stringI2C))  {
                             application.device.i2cPojo.setConfigured(false);
                             configureI2CSettings();
                             }
            application.getModel().ubootPojo.setConfigurationChangedState(false);
        }
        /**
         * Rebuilds the COM port list from the adapter's attached devices before starting the
         * dialog, so the dialog sees current ports. If enumeration throws, the error is logged and
         * no dialog opens.
         */
        private void configureComSettings() {
            // Get Current Comm setting
            commsInterface = jsscDriverInterface;
            PortSettings setting = new PortSettings(application);
            try {
                application.device.dfuPojo.getComList().clear();
                String[] returnedListAvailable = commsInterface.getAttachedDevices(); //Throws Exception if an io read failure occurs
                application.device.dfuPojo.getComList().addAll(Arrays.asList(returnedListAvailable));
                setting.start();
            } catch (Exception ex) {
                Logger.getLogger(UBootFXMLController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        /**
         * Same flow as the serial path, for USB bridge devices. It also links the I2C adapter to
         * the USB adapter before the dialog starts.
         */
        private void configureI2CSettings() {
        // Setup interfaces for USB device
            commsInterface = usbDriverInterface;
            i2cInterface.setLowerLevelCommunicationsInterface(commsInterface);
            I2CSettings setting = new I2CSettings(application);
        try {
                    application.device.i2cPojo.getDeviceList().clear();
                    String[] returnedListAvailable = commsInterface.getAttachedDevices(); //Throws Exception if an io read failure occurs
                    application.device.i2cPojo.getDeviceList().addAll(Arrays.asList(returnedListAvailable));
                    setting.start();
                } catch (Exception ex) {
                    Logger.getLogger(UBootFXMLController.class.getName()).log(Level.SEVERE, null, ex);
                }
    }
    /**
     * For UART, opens the chosen port briefly, copies baud rate, data bits and stop bits (parsed
     * as decimal) and parity (true when the text contains "Enabled") into the serial adapter, then
     * closes it. If connect throws IOException, the remaining copies are skipped and the label
     * shows the adapter's earlier values. For I2C, it only displays the stored settings without
     * opening the device.
     */
    void configureLabelUpdate(){
        String protocol = application.device.ubootPojo.getProtocolType();
        if(protocol.contains(stringUART)){
            // use a try catch to set jssc values 
            try{
            // Get Current Comm setting
            commsInterface = jsscDriverInterface;
            commsInterface.setDeviceName(application.device.dfuPojo.getComPort());
            commsInterface.connect();
            jsscDriverInterface.setDeviceName(application.device.dfuPojo.getComPort());
            jsscDriverInterface.baudRate = Integer.parseInt(application.device.dfuPojo.getBaudRate());
            jsscDriverInterface.dataBits = Integer.parseInt(application.device.dfuPojo.getDataBits());
            jsscDriverInterface.stopBits = Integer.parseInt(application.device.dfuPojo.getStopBits());
            String readParity = application.device.dfuPojo.getParity();
            if(readParity.contains("Enabled")){
            jsscDriverInterface.setParity(true);
            }else{
            jsscDriverInterface.setParity(false);
                } 
            commsInterface.disconnect();
            }catch(IOException e){
                }       
            labelConfigStatus.setText(jsscDriverInterface.getDeviceName() + " @" + jsscDriverInterface.getBaudRate() + " DB: " + jsscDriverInterface.dataBits + " SB: " + jsscDriverInterface.getStopBits() + " Parity: " + jsscDriverInterface.getParity());
            
                    }else if(protocol.contains(stringI2C)){
                    String capturedDevice = application.device.i2cPojo.getDeviceSelected();
                    labelConfigStatus.setText("Device w PID: " + capturedDevice + " BitRate: " + application.device.i2cPojo.getDeviceBitRate() + "(Kbits/s) @ Address: " + application.device.i2cPojo.getDeviceAddress() );
                    } else {    
                           // Any protocol that matches neither name reports a bad configuration on
                           // the status label, not on the configuration label.
                           labelStatusResult.setText("Error Has Occured. Configuration Bad");
                           }
    }
    /**
     * Refuses to start without a selected file name and shows an error alert instead. It then
     * dispatches on the stored protocol type; a type matching neither protocol does nothing.
     */
    @FXML
    void programDevice(ActionEvent event) {
        String protocol = application.device.ubootPojo.getProtocolType();
        String name = application.device.ubootPojo.getFileName();
        if(name==null){
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Error Dialog");
            alert.setHeaderText("Hex File Selection");
            alert.setContentText("HEX file not selected. Could not start programming the device.\nPlease choose a .hex file from the File Menu Dialog.");
            alert.showAndWait();
            return;
                    }
        
          
            if(protocol.contains(stringUART)){
                programSerial();
            }else if(protocol.contains(stringI2C)){
                programI2C();
            }
        }
    public void programSerial(){ 
        // The connection must come first, because it installs the controller and success/failure
        // handlers that execute() uses. A port that does not open runs nothing. Resetting
        // progressCurrent restarts the bar for this run.
        if (!ConnectSerial()) {
            return;
        }
        progressCurrent = 1;
        // A single-command list. execute runs it on the controller that ConnectSerial just
        // injected, which is how Success or Failure later fire.
        List<ICommand> commands = new ArrayList<>();
        ICommand bootload = new BootloadDFUFED();
        bootload.setDataModel(application.getModel());
        commands.add(bootload);
        application.mvcController.execute(commands); 
    } 
    /**
     * Mirrors programSerial over the USB-to-I2C bridge, using BootloadI2CDFUFED. A failed connect
     * leaves progressCurrent and the controller unchanged.
     */
    public void programI2C(){
       if (!ConnectI2C()) {
           return;
       }
       progressCurrent = 1; 
       List<ICommand> commands = new ArrayList<>();
       ICommand bootload = new BootloadI2CDFUFED();
       bootload.setDataModel(application.getModel());
       commands.add(bootload);
       application.mvcController.execute(commands);
       }
    /**
     * Sets no port name or line settings here; it opens the serial adapter with those last stored
     * by configureLabelUpdate. On success, it registers the adapter under the COM port name,
     * injects a fresh MVController, installs Failure and Success handlers, and hands the adapter
     * to the model.
     */
    public boolean ConnectSerial(){
       commsInterface = jsscDriverInterface;
       System.out.println("Trying to Connect: " + application.device.dfuPojo.getComPort());
        try {
            commsInterface.connect();
            // only add connected device after it has successfully connected
            application.startupConnectedDeviceMap.put(application.device.dfuPojo.getComPort(), jsscDriverInterface);    
            application.injectController(new MVController());
            application.setDeviceName(application.device.dfuPojo.getComPort());
            application.mvcController.afterFailure(new Failure(application.getModel()));
            application.mvcController.afterSuccess(new Success(application.getModel()));
            application.injectModelCommunicationInterface(jsscDriverInterface);
            return true;
            } catch (IOException ex) {      //Throws Exception if an io read failure occurs
            System.out.println("Device Creation Failed\n");
            labelStatusResult.setText("Device Creation Failed");
            return false;
            }
        }
    /**
     * Opens the selected USB device, then converts the hex address for the bridge. For example,
     * "0x50" becomes 80, then "80", then byte 80. Byte.valueOf accepts only -128..127, so an
     * address of 0x80 or higher throws NumberFormatException, which this catch does not handle.
     * The bit rate is parsed as a decimal integer.
     */
    public boolean ConnectI2C(){
        commsInterface = usbDriverInterface; // Set to Lower Link Layer
        try {
            commsInterface.setDeviceName(application.device.i2cPojo.getDeviceSelected());
            commsInterface.connect();
            usbDriverInterface.setDeviceName(application.device.i2cPojo.getDeviceSelected());
            Integer integerI2CAddress = Integer.parseInt(application.device.i2cPojo.getDeviceAddress().replace("0x", ""),16);
            String stringI2CAddressValue = Integer.toString(integerI2CAddress);
            byte readI2CAddressValue = Byte.valueOf(stringI2CAddressValue);
            i2cInterface.setI2CAddress(readI2CAddressValue);
            i2cInterface.setBitrate(Integer.parseInt(application.device.i2cPojo.getDeviceBitRate()));
        } catch (IOException ex) {
            labelStatusResult.setText("Device Creation Failed");
            return false;
        }
        // This runs only once the USB link is open. From here on, the device is registered and the
        // controller and handlers are installed on the USB link.
        i2cInterface.setLowerLevelCommunicationsInterface(commsInterface); //Set Lower Link Layer
        System.out.println("Trying to Connect: " +  application.device.i2cPojo.getDeviceSelected());
        application.startupConnectedDeviceMap.put(application.device.i2cPojo.getDeviceSelected(), usbDriverInterface); 
        application.injectController(new MVController());
        application.setDeviceName(application.device.i2cPojo.getDeviceSelected());
        application.mvcController.afterFailure(new Failure(application.getModel()));
        application.mvcController.afterSuccess(new Success(application.getModel()));
        application.injectI2CInterface(i2cInterface);
        return true;
    }
    /**
     * Installed through afterFailure in both connect paths. It clears the bar and closes the
     * current link.
     */
    class Failure implements EventHandler {
        IDeviceModel dev = null;

        public Failure(IDeviceModel dev) {
            this.dev = dev;
        }

        @Override
        public void handle(Event event) {
            progress.setProgress(0);
            handleDisconnect(dev);
                labelStatusResult.setText("Disconnected after Programming Failed.");
          }
    }
    /**
     * Installed through afterSuccess in both connect paths. It resets the bar and disconnects the
     * same way Failure does, differing only in the status text.
     */
    class Success implements EventHandler {
        IDeviceModel dev = null;

        public Success(IDeviceModel dev) {
            this.dev = dev;
        }

        @Override
        public void handle(Event event) {
            progress.setProgress(0);
            handleDisconnect(dev);
            labelStatusResult.setText("Disconnected after Programming was Successful.");
        }
    }
    /**
     * Closes whatever commsInterface currently refers to, serial or USB. The printed name always
     * comes from the serial COM port setting, even on the I2C path. A failed disconnect is only
     * reported on stderr.
     */
    void handleDisconnect(IDeviceModel dev){
            System.out.print("Trying to Disconnect: " + application.device.dfuPojo.getComPort() );
            try {
                commsInterface.disconnect();
            } catch (IOException ex) {      //Throws Exception if an io read failure occurs
                System.err.println("Device Destruction Failed");
                }
        }
    /**
     * Resets the console state even when init throws, so a later request can trigger the console
     * again.
     */
    private void showConsole() {
        try {
            console.init();
        } catch (Exception ex) {
            Logger.getLogger(UBootFXMLController.class.getName()).log(Level.SEVERE, null, ex);
        }
        application.getModel().ubootPojo.setConsoleState(false);
    }
}
