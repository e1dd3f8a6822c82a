/*
 * Drives the JavaFX window that sets up a link to a 32-bit bootloader target over UART, USB HID or
 * UDP, and then starts programming it. initialize fills the protocol choice and registers
 * listeners on model properties and device events, so settings windows and the bootload run report
 * back through flag changes and named events. The one commsInterface field points at the adapter
 * in use, and the configure, label-update and Connect methods each reassign it. Programming needs
 * a Connect call to succeed first; a bootload command then runs on a new MVController, whose
 * Success or Failure handler clears the bar and disconnects. startupConnectedDeviceMap stops a
 * second run on a device that is still connected.
 */
package unified.bootloader32bit;

import com.microchip.scf.CommunicationsInterface;

import commands.BootloadDFUFED32bit;
import commands.BootloadUSBDFUFED32bit;
import commands.ICommand;

import valvinix.Console32bit;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.stage.FileChooser;

import observers.ALoraObserver;

import portSettings32bit.PortSettings32bit;

import uartjsscadapter.JSSCSerialPortAdapter;

import udpSettings32bit.UdpSettings32bit;

import udpadapter.UDPAdapter;

import unified.bootloader.model.IDeviceModel;
import unified.bootloader.model32bit.UBootModel32bit;
import unified.bootloader8bit.MVController;
import unified.bootloader8bit.UBootFXMLController;

import usbSettings32bit.UsbSettings32bit;

import usbhid4javaserviceprovider.Hid4JavaUSBAdapter;

public class UBootFXML32bitController implements Initializable{
    /**
     * Supplies the shared model (device and getModel()), the connected-device map and the
     * MVController hooks used throughout.
     */
    UBoot32 application;
    /**
     * One adapter per protocol is kept for the controller's lifetime, so settings stored on one
     * survive switching protocols and back.
     */
    JSSCSerialPortAdapter jsscDriverInterface = new JSSCSerialPortAdapter();
    Hid4JavaUSBAdapter usbDriverInterface = new Hid4JavaUSBAdapter();
    UDPAdapter udpDriverInterface = new UDPAdapter();
    /**
     * Points at whichever adapter was last chosen; handleDisconnect closes whatever it holds at
     * that moment.
     */
    CommunicationsInterface commsInterface;
                
    @FXML
    private Label labelConfig,labelProtocol,labelSettings,
            labelStatus,labelStatusResult,labelConfigStatus;
    @FXML
    private ComboBox<String> comboProtocol;
    
    /**
     * initialize dereferences application at once, so the controller has to be built with it
     * before FXML injection calls initialize.
     */
    public UBootFXML32bitController(UBoot32 application)
    {
        this.application = application;
    }
     //Global Strings
    private final String stringUART = "UART";
    private final String stringUSB = "USB";
    private final String stringUDP = "UDP";
    private final String stringNotConfigured = "Not Configured";
    private final String stringReady = "Ready";
    
    @FXML
    private Button buttonSettingsConfig,buttonProgramDevice;
    @FXML
    private ProgressBar progressBar;
    /**
     * Divisor for the progress fraction; it stays 100 until a WriteBlockSize event replaces it
     * with the block count of the image area.
     */
    int progressBarMax = 100; //change If needed
    /**
     * Count of Progress events seen in the current run; each program method resets it to 1.
     */
    int progressBarCurrent=1;
    int progressBarStart=0;
    FileChooser fileOpenDialog = new FileChooser(); //Pulls up dialog to choose file
    /**
     * Created once in initialize and reused by showConsole each time the console is requested.
     */
    Console32bit console=null; //Console for the window
    
    public void initialize(URL url,ResourceBundle rb) {

        // The serial and UDP adapters get different timeouts; the USB adapter is left with
        // whatever it sets itself.
        jsscDriverInterface.setTimeOut(50000);
        udpDriverInterface.setTimeOut(4000);
        // Sets the model directly because the start-up selection below is made before the combo
        // listener exists, so it neither reaches the model nor marks the protocol as changed.
        application.device.ubootPojo32Bit.setProtocolType("UART"); //Initial Protocol
        labelStatusResult.setText("Communication Method: UART");
        progressBar.setProgress(progressBarStart);
        labelConfigStatus.setText(stringNotConfigured);
        comboProtocol.getItems().add("UART");
        comboProtocol.getItems().add("USB");
        comboProtocol.getItems().add("UDP");
        comboProtocol.getSelectionModel().select("UART");
        //Listen to what you have selected
         comboProtocol.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // A cleared selection reports null and is ignored, so the model keeps the last
                // real protocol.
                if (newValue != null)
                {
                    application.device.ubootPojo32Bit.setProtocolType(newValue);
                    application.device.ubootPojo32Bit.setProtocolChanged(true);
                    System.out.println(application.device.ubootPojo32Bit.getProtocolType() + " Protocol Selected");
                }
            }//end changed
        });//end combo
        
         application.getModel().ubootPojo32Bit.getConsoleState().addListener(new ChangeListener<Boolean>(){
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                
                // The listener also fires when showConsole resets the flag to false; checking the
                // current value makes only a change to true open the console.
                if (application.getModel().ubootPojo32Bit.getConsoleState().getValue() == true)
                {
                    showConsole();
                }
            }//end change
        });//end consolestate
         
        
        console = Console32bit.getConsole(application);
        
        // Settings windows request a reconfiguration by setting this flag true; configureSettings
        // clears it so a later request counts as a change again.
        application.getModel().ubootPojo32Bit.getConfigurationChangedState().addListener(new ChangeListener<Boolean>(){
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (application.getModel().ubootPojo32Bit.getConfigurationChangedState().getValue() == true)
                {
                   //Call a method that will then switch what a user has selected on top
                   configureSettings();
                }
            }//end change
        });//end configuration changed state
        
        // The three configured-flag listeners all call configureLabelUpdate, which decides from
        // the protocol type which settings to show.
        application.getModel().dfuPojo32Bit.getConfigured().addListener(new ChangeListener<Boolean>(){
             //listen to configuration settings
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                configureLabelUpdate();
            }//end ChangeListener
        });
        application.getModel().usbPojo32Bit.getConfigured().addListener(new ChangeListener<Boolean>(){
             //listen to USB configuration, update accordingly
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                configureLabelUpdate();
            }//end ChangeListener
        });
        application.getModel().udpPojo32Bit.getConfigured().addListener(new ChangeListener<Boolean>(){
             //listen to UDP configuration, update accordingly
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                configureLabelUpdate();
            }//end ChangeListener
        });
        
        application.device.addPropertyChangeListener(new ALoraObserver<UBootModel32bit>() {
         /**
          * Handle the Changes here and Obtain Progress bar state
         */
         public void handleEvent(UBootModel32bit value, String whatChanged) {
             // JavaFX controls must be changed on the FX application thread, so the work is posted
             // with Platform.runLater whichever thread raised the event.
             Platform.runLater(new Runnable() {
                    public void run() {
                        if ( whatChanged.compareTo("WriteBlockSize")==0){
                            // Hex strings have any "0x" removed and are read in base 16; integer
                            // division drops a partial block. Example: size 0x20000 (131072),
                            // offset 0x1000 (4096), block 0x100 (256) gives (131072 - 4096) / 256
                            // = 496.
                            progressBarMax = ((Integer.parseInt(application.getModel().ubootPojo32Bit.getProgramMemorySize().replace("0x", ""),16)
                            -Integer.parseInt(application.getModel().ubootPojo32Bit.getBootloaderOffset().replace("0x", ""),16))
                            /(Integer.parseInt(application.getModel().ubootPojo32Bit.getWriteBlockSize().replace("0x", ""),16)));
                        }
                    }
             });
         }
        });
        
          application.device.addConsolePropertyChangeListener(new ALoraObserver<UBootModel32bit>() {
         /**
          * Handle the Changes here and Obtain Progress bar state
         */
        public void handleEvent(UBootModel32bit value, String whatChanged) {
             Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                     if ( whatChanged.compareTo("Progress")==0){
                       // The cast keeps the division in floating point. With a maximum of 496, the
                       // first Progress event shows 1/496, about 0.002, and the 496th fills the
                       // bar.
                       progressBar.setProgress((double)progressBarCurrent/progressBarMax);
                       progressBarCurrent++;
                       labelStatusResult.setText("Programming Device");
                    }
                     
                    if ( whatChanged.compareTo("Console")==0){
                        labelStatusResult.setText("Connection Successful");
                    }
                  }
             });
         }
        });
       
         application.device.addPropertyChangeListener(new ALoraObserver<UBootModel32bit>() {
         /**
          * Handle the Changes here and show the selected communication method
         */
         public void handleEvent(UBootModel32bit value, String whatChanged) {
             Platform.runLater(new Runnable() {
                    public void run() {
                        // Only events named "Property" update the label; others reaching this
                        // listener are ignored.
                        if ( whatChanged.compareTo("Property")==0){
                            labelStatusResult.setText("Communication Method: " + comboProtocol.getValue() );
                        }
                    }
             });
         }
        });
      
    }
    
    private void showConsole()
    {
        try {         
            console.init();
        } catch (Exception ex) {
            Logger.getLogger(UBootFXMLController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Clearing the flag lets the next set to true register as a change, so the console can be
        // opened again.
        application.getModel().ubootPojo32Bit.setConsoleState(false);
    }
    
    public void configureSettings()
    {
        // Uses the combo's current text; the combo holds exactly the three protocol names, so at
        // most one branch matches.
        String currentProtocol = comboProtocol.getValue();
        if (currentProtocol.contains(stringUART) == true)
        {
            configureComSettings();
        }
        else if (currentProtocol.contains(stringUSB) == true)
        {
            configureUsbSettings();
        }
        else if (currentProtocol.contains(stringUDP) == true)
        {
            configureUdpSettings();
        }
        // Cleared even when no branch matched, so the flag is always ready for the next request.
        application.getModel().ubootPojo32Bit.setConfigurationChangedState(false);
    }//end configure settings
    
    public void configureComSettings()
    {
        // Set before the device query because getAttachedDevices goes through commsInterface.
        commsInterface = jsscDriverInterface;
        PortSettings32bit setting = new PortSettings32bit(application);
        
         try {
             //Refresh the list of available COM ports
          application.device.dfuPojo32Bit.getComList().clear();
          String[] returnedListAvailable = commsInterface.getAttachedDevices();
          application.device.dfuPojo32Bit.getComList().addAll(Arrays.asList(returnedListAvailable));
          setting.start(); }   
         catch (Exception ex) {
            Logger.getLogger(UBootFXMLController.class.getName()).log(Level.SEVERE, null, ex);
          }
    }
    
    private void configureUsbSettings()
    {
        // Same pattern as the serial path, but fills the USB device list from the HID adapter.
        commsInterface = usbDriverInterface;
        UsbSettings32bit setting = new UsbSettings32bit(application);
        
         try {
             //Refresh the list of available USB devices
          application.device.usbPojo32Bit.getDeviceList().clear();
          String[] returnedListAvailable = commsInterface.getAttachedDevices();
          application.device.usbPojo32Bit.getDeviceList().addAll(Arrays.asList(returnedListAvailable));
          setting.start(); }   
         catch (Exception ex) {
            Logger.getLogger(UBootFXMLController.class.getName()).log(Level.SEVERE, null, ex);
          }
    }

    private void configureUdpSettings() {
        // UDP has nothing to enumerate, so no list is refreshed and commsInterface is left as it
        // was until ConnectUDP sets it.
        UdpSettings32bit setting = new UdpSettings32bit(application);
        
        try {
            setting.start();
        } catch (Exception ex) {
            Logger.getLogger(UBootFXML32bitController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
    
    @FXML
    void actionConfigure()
    {
        // Reads the protocol from the model, which the combo listener keeps in step with the
        // selection.
        String protocol = application.device.ubootPojo32Bit.getProtocolType();
        labelConfigStatus.setText(stringNotConfigured);
        
        // All three flags are cleared, so the one a settings window later sets to true is a
        // change, and the label is refreshed through its listener.
        application.device.dfuPojo32Bit.setConfigured(false); //Reset these to false first. Then when they are there, turn back to true
        application.device.usbPojo32Bit.setConfigured(false);
        application.device.udpPojo32Bit.setConfigured(false);
        if (protocol.contains(stringUART) == true)
        {
            configureComSettings();
        }
        else if (protocol.contains(stringUSB)==true)
        {
            configureUsbSettings();
        } else if (protocol.contains(stringUDP) == true) {
            configureUdpSettings();
        }
        else
        {
            // Reached only if the stored protocol type names none of the three protocols.
            labelStatusResult.setText("Error Has Occured. Verify Protocol prior to Configuration.");
        }
    }
    
    void configureLabelUpdate()
    {
        String protocol = application.device.ubootPojo32Bit.getProtocolType();
        // Each branch test-opens its adapter to check the stored settings, then shows them in
        // labelConfigStatus.
        if (protocol.contains(stringUART) == true)
        {
             try{
                   commsInterface = jsscDriverInterface;
                   commsInterface.setDeviceName(application.device.dfuPojo32Bit.getComPort());
                   commsInterface.connect();
                   // The line settings are copied into the serial adapter only after connect
                   // succeeds. If connect throws, they are skipped and the label below shows the
                   // adapter's earlier values.
                   jsscDriverInterface.setDeviceName(application.device.dfuPojo32Bit.getComPort());
                   jsscDriverInterface.baudRate = Integer.parseInt(application.device.dfuPojo32Bit.getBaudRate());
                         jsscDriverInterface.dataBits = Integer.parseInt(application.device.dfuPojo32Bit.getDataBits());
                         jsscDriverInterface.stopBits = Integer.parseInt(application.device.dfuPojo32Bit.getStopBits());
                         String readParity = application.device.dfuPojo32Bit.getParity();
                         
                   // Parity is reduced to on or off: any value containing "Enabled" turns it on.
                   if (readParity.contains("Enabled") == true) {
                               jsscDriverInterface.setParity(true);
                   } else {
                               jsscDriverInterface.setParity(false);
                   }
                   commsInterface.disconnect();
                   }
                catch(IOException e){
                         //If Failure then show the settings read so far
                    }
             // Runs whether or not the test connection worked; it reports what the adapter now
             // holds.
             labelConfigStatus.setText(jsscDriverInterface.getDeviceName() + " @"+ jsscDriverInterface.getBaudRate() +
                            " DB: "+ jsscDriverInterface.dataBits + " SB: "+ jsscDriverInterface.getStopBits() + " Parity: "+jsscDriverInterface.getParity() ); 
        }
        else if (protocol.contains(stringUSB)==true)
        {
            try{
                commsInterface = usbDriverInterface;
                commsInterface.setDeviceName(application.device.usbPojo32Bit.getUsbDevice());
                commsInterface.connect();
                usbDriverInterface.setDeviceName(application.device.usbPojo32Bit.getUsbDevice());
                String capturedDevice = "HID device PID: " + application.device.usbPojo32Bit.getUsbDevice()
                            + " Connected.";
                
                // Set only after connect succeeds; on IOException the label keeps its earlier
                // text, which is "Not Configured" after actionConfigure.
                labelConfigStatus.setText(capturedDevice);
                commsInterface.disconnect();
            }
            catch(IOException e){
                //If Failure then don't change the label
            }  
                    
        } 
        else if (protocol.contains(stringUDP) == true) {
            // No connection is tried for UDP; the label just repeats the stored address and port.
            String capturedDevice = "IP Address: " + application.device.udpPojo32Bit.getIpAddress()
                    + "     Port: " + application.device.udpPojo32Bit.getIpPort();

            labelConfigStatus.setText(capturedDevice);
        }
        else
        {
            labelStatusResult.setText("Error Has Occured. Configuration Bad");
        }
        
    }
    
    @FXML
    void actionProgramDevice()
    {
        String protocol = application.device.ubootPojo32Bit.getProtocolType();
        String name = application.device.ubootPojo32Bit.getFileName();
        
        // Only a null name is refused here; any other string, including an empty one, goes on to
        // programming.
        if (name == null)
        {

            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Error Dialog");
            alert.setHeaderText("Hex File Selection");
            alert.setContentText("HEX file not selected. Could not start programming the device.\nPlease choose a .hex file from the File Menu Dialog.");
            alert.showAndWait();
        }
        else
        {
            // If the protocol names none of the three, the button does nothing.
            if (protocol.contains(stringUART) == true) {
                programSerial();
            } else if (protocol.contains(stringUSB) == true) {
                programUSB();
            } else if (protocol.contains(stringUDP) == true) {
                programUDP();
            } 
        }
        
    }
    
    /**
     * Program For Serial Communication
     */
    void programSerial()
    {
        // Programming is skipped without any message if this port is already a key in
        // startupConnectedDeviceMap. ConnectSerial adds that key, and handleDisconnect removes it.
        for (String str: application.startupConnectedDeviceMap.keySet()) {
            if (application.device.dfuPojo32Bit.getComPort().compareTo(str) == 0)  {               
               //Device is already connected
                return;
            } 
        }
        // Restarts the step count for each run so the bar begins near zero again. A port that does
        // not open runs nothing.
        progressBarCurrent = 1;
        if (!ConnectSerial()) {
            return;
        }
        List<ICommand> commands = new ArrayList<ICommand>();
        ICommand bootload = new BootloadDFUFED32bit();
         bootload.setDataModel(application.getModel());
            commands.add(bootload);
            application.mvcController.execute(commands);
    }
    
    //Program for USB
    void programUSB()
    {
        // Same guard as the serial path, keyed by the USB device string that ConnectUSB stores in
        // the map.
        for (String str: application.startupConnectedDeviceMap.keySet()) {
            if (application.device.usbPojo32Bit.getUsbDevice().compareTo(str) == 0)  {
                //Device is already connected
                return;
            }
        }
        progressBarCurrent = 1;
        if (!ConnectUSB()) {
            return;
        }
        List<ICommand> commands = new ArrayList<ICommand>();
        ICommand bootload = new BootloadUSBDFUFED32bit();
        bootload.setDataModel(application.getModel());
            commands.add(bootload);
            application.mvcController.execute(commands);
    }
    
    void programUDP()
    {
        // Keyed by the IP address alone, so two ports on one address count as the same device.
        for (String str: application.startupConnectedDeviceMap.keySet()) {
            if (application.device.udpPojo32Bit.getIpAddress().compareTo(str) == 0)  {
               //Device is already connected
                return;
            } 
        }
        progressBarCurrent = 1;
        if (!ConnectUDP()) {
            return;
        }
        List<ICommand> commands = new ArrayList<ICommand>();
        // UDP uses the same command class as the serial path; only USB uses
        // BootloadUSBDFUFED32bit.
        ICommand bootload = new BootloadDFUFED32bit();
         bootload.setDataModel(application.getModel());
            commands.add(bootload);
            application.mvcController.execute(commands);
    }
    
    public boolean ConnectSerial()
    { 
          // In this class the serial adapter's port name and line settings are set only by
          // configureLabelUpdate, so this method only opens the port with what that stored.
          commsInterface = jsscDriverInterface;
          System.out.println("Trying to Connect: "+application.device.dfuPojo32Bit.getComPort());
          try{
              commsInterface.connect();
              // Records the port as in use, which makes later programSerial calls for the same
              // port return early until handleDisconnect removes it.
              application.startupConnectedDeviceMap.put(application.device.dfuPojo32Bit.getComPort(), jsscDriverInterface);
              // A new MVController is injected on each successful connect, and the program method
              // then executes on application.mvcController with these handlers attached.
              application.injectController(new MVController() );
              application.setDeviceName(application.device.dfuPojo32Bit.getComPort());
              application.mvcController.afterFailure(new Failure(application.getModel()));
              application.mvcController.afterSuccess(new Success(application.getModel()));
              application.injectModelCommunicationInterface(jsscDriverInterface);
              return true;
          }
          catch (IOException ex) {
              System.out.println("Device Creation Failed\n");
              labelStatusResult.setText("Device Creation Failed");
              return false;
          }
    }
    
    public boolean ConnectUDP() {
        commsInterface = udpDriverInterface;
        // The address and port are pushed into the adapter before connecting. A non-numeric port
        // makes parseInt throw NumberFormatException outside the try, so it is not caught here.
        udpDriverInterface.setIpAddress(application.device.udpPojo32Bit.getIpAddress());
        Integer portNumber = Integer.parseInt(application.device.udpPojo32Bit.getIpPort());
        udpDriverInterface.setPort(portNumber);
        System.out.println("Trying to Connect: " + application.device.udpPojo32Bit.getIpAddress());
        try {
            commsInterface.connect();
            // The map key is the IP address, matching the key programUDP checks.
            application.startupConnectedDeviceMap.put(application.device.udpPojo32Bit.getIpAddress(), udpDriverInterface);
            application.injectController(new MVController());
            application.setDeviceName(application.device.udpPojo32Bit.getIpAddress());
            application.mvcController.afterFailure(new Failure(application.getModel()));
            application.mvcController.afterSuccess(new Success(application.getModel()));
            application.injectModelCommunicationInterface(udpDriverInterface);
            return true;
        } catch (IOException ex) {
            System.out.println("Device Creation Failed\n");
            labelStatusResult.setText("Device Creation Failed");
            return false;
        }
    }
    
    public boolean ConnectUSB()
    { 
      commsInterface = usbDriverInterface;
      System.out.println("Trying to Connect: "+application.device.usbPojo32Bit.getUsbDevice());
      try{
          commsInterface.connect();
          // The key is the USB device string, which is also what programUSB compares against.
          application.startupConnectedDeviceMap.put(application.device.usbPojo32Bit.getUsbDevice(), usbDriverInterface);
          application.injectController(new MVController() );
          application.setDeviceName(application.device.usbPojo32Bit.getUsbDevice());
          application.mvcController.afterFailure(new Failure(application.getModel()));
          application.mvcController.afterSuccess(new Success(application.getModel()));
          application.injectModelCommunicationInterface(usbDriverInterface);
          return true;
      }
      catch (IOException ex) {
          System.out.println("Device Creation Failed\n");
          labelStatusResult.setText("Device Creation Failed");
          return false;
      }
    }
    
     /**
      * Registered as the controller's failure handler; it empties the bar, disconnects and reports
      * the failed run.
      */
     class Failure implements EventHandler{
        IDeviceModel dev=null;
        public Failure(IDeviceModel dev)
        {
            this.dev=dev;
        }
        public void handle(Event event) {
            progressBar.setProgress(0);
            handleDisconnect(dev);
            labelStatusResult.setText("Disconnected after Programming Failed.");
         }
     }
     /**
      * Success counterpart of Failure: the same reset and disconnect, with a different status
      * message.
      */
     class Success implements EventHandler{
        IDeviceModel dev=null;
        public Success(IDeviceModel dev)
        {
            this.dev=dev;
        }
        public void handle(Event event) {
            progressBar.setProgress(0);
            handleDisconnect(dev);
            labelStatusResult.setText("Disconnected after Programming was Successful.");
         }
     }
     
     /**
      * Disconnects whatever commsInterface points at when the handler runs. Nothing between
      * connecting and this call may reassign that field, or a different adapter is closed. The
      * device's entry leaves startupConnectedDeviceMap, so it can be programmed again.
      */
     void handleDisconnect(IDeviceModel dev)
     {
         System.out.print("Trying to Disconnect: "+ application.device.dfuPojo32Bit.getComPort());
            try {
                // A failed close is only reported on stderr; the map entry below is removed
                // anyway, so the device can be programmed again.
                commsInterface.disconnect();
            } catch (IOException ex) {
                System.err.println("Device Destruction Failed");
            }
            // The Connect methods pass the same string to application.setDeviceName that they use
            // as the map key.
            application.startupConnectedDeviceMap.remove(application.device.getDeviceName());
     }
    
}
