/*
 * Flashes a PIC16 or PIC18 device over an I2C interface taken from a UBootModel. It loads a hex
 * file into a MemoryModel and then runs bootloader commands in a fixed order. setupDevice chooses
 * the architecture, builds the memory maps from the device description, creates the version-read
 * command and hooks listeners onto a shared BootloaderModel. execute loads the file and reads the
 * version, then copies the flash erase and write sizes the device reports into the description and
 * adjusts the model sizes. It then builds the remaining commands and runs erase, flash write,
 * optional EEPROM and configuration writes, an optional checksum and a reset.
 */
package commands;

import com.microchip.mcu8.commandcore.ACommandBaseI2C;

import exceptionclasses.TransactionFailureException;

import i2cBootloaderController.CommandChecksum;
import i2cBootloaderController.CommandEraseDevice;
import i2cBootloaderController.CommandReadVersionProtocolUSB;
import i2cBootloaderController.CommandResetDevice;
import i2cBootloaderController.CommandWriteDeviceConfig;
import i2cBootloaderController.CommandWriteDeviceEE;
import i2cBootloaderController.CommandWriteDeviceFlash;

import i2cBootloaderModel.BootloaderModel;
import i2cBootloaderModel.DeviceArchitecture;

import java.io.File;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import observers.ABootloaderObserver;

import readFileController.HexFileIO;
import readFileController.IFileIO;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

import unified.bootloader.model.UBootModel;

public class BootloadI2CDFUFED extends ACommand<UBootModel>
{
	private static final Logger LOG = Logger.getLogger(BootloadI2CDFUFED.class.getName());
	/**
	 * Set from the system property i2c.skipChecksum. Boolean.getBoolean gives true only when that
	 * property equals "true", ignoring case, and false when it is unset.
	 */
	boolean propI2cSkipChecksum=false;
    {
        this.retryCount = 5;
        this.timeout = 100;
    	// A failure while reading the property, such as a SecurityException, is logged and leaves
    	// the checksum step enabled.
    	try{
    		propI2cSkipChecksum = Boolean.getBoolean("i2c.skipChecksum");
    	} catch (Exception ex){
    		LOG.log(Level.INFO, "Could not get configuration properties. Using defaults", ex);
    	}
    }
    
    /**
     * Hex-file reader; execute points it at the current deviceMemoryModel before reading.
     */
    IFileIO fileReader = new HexFileIO();
    protected String fileName;
    
    //Commands
    protected ACommandBaseI2C readVersionCommand;
    protected ACommandBaseI2C eraseDeviceCommand;
    protected ACommandBaseI2C checksumCommand;
    protected ACommandBaseI2C resetCommand;
    protected ACommandBaseI2C writeCommand;
    protected ACommandBaseI2C writeCommandEE;
    protected ACommandBaseI2C writeCommandConfig;
    //Models only created in this class
    protected MemoryModel deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC18);
    /**
     * Shared event hub: initializeCommands attaches it to every command, and setupDevice registers
     * the version and progress listeners on it.
     */
    protected BootloaderModel model = new BootloaderModel();
        
    //Create Commands for FIrmware upgrade process.
    public void createCommands(){
        /*For all objects using the Command pattern, the second parameter must always be
          a reference to the deviceMemoryModel of the appropriate memory size for the
          application being bootloaded, so the commands can do checks against the memory
          map to create their packets to communicate with the bootloader running on the
          device and update the deviceMemoryModel with the proper information*/
        this.readVersionCommand = new CommandReadVersionProtocolUSB(device.getI2CCommunicationInterface(),  deviceMemoryModel);
        // The version read gets a timeout of 10000, with 5 retries.
        this.initializeCommands(readVersionCommand, 5, 10000);
    } 
    
    /**
     * Runs after the version read and after the size adjustments in execute. Erase and checksum
     * get a timeout of 10000, reset 100 and each write 1000, all with 5 retries.
     */
    public void createAllExceptReadVersion(){
        /*For all objects using the Command pattern, the second parameter must always be
          a reference to the deviceMemoryModel of the appropriate memory size for the
          application being bootloaded, so the commands can do checks against the memory
          map to create their packets to communicate with the bootloader running on the
          device and update the deviceMemoryModel with the proper information*/
          this.eraseDeviceCommand = new CommandEraseDevice(device.getI2CCommunicationInterface(),  deviceMemoryModel);
          this.checksumCommand= new CommandChecksum(device.getI2CCommunicationInterface(), deviceMemoryModel);
          this.resetCommand= new CommandResetDevice(device.getI2CCommunicationInterface(), deviceMemoryModel);
          this.writeCommand = new CommandWriteDeviceFlash(device.getI2CCommunicationInterface(), deviceMemoryModel);
          this.writeCommandEE = new CommandWriteDeviceEE(device.getI2CCommunicationInterface(), deviceMemoryModel);
          this.writeCommandConfig = new CommandWriteDeviceConfig(device.getI2CCommunicationInterface(), deviceMemoryModel);
           this.initializeCommands(eraseDeviceCommand, 5, 10000);
           this.initializeCommands(checksumCommand, 5,10000);
           this.initializeCommands(resetCommand, 5, 100); 
           this.initializeCommands(writeCommand, 5, 1000);
           this.initializeCommands(writeCommandEE, 5, 1000);
           this.initializeCommands(writeCommandConfig, 5, 1000);
        
    } 
    
    /**
     * This Method is to setupmemory map for the device.
     * */

    
    public void setMemoryModelForDevice(MemoryModel deviceMemoryModel, int byteAlignedProgramMemorySize, int byteAlignedbootloaderOffset, 
                                int byteAlignedEraseRowSize, int setbyteAlignedeepromSize,int	byteAlignedConfigMemoryOffset, int setbyteAlignedConfigSize,
                                int byteAlignedeepromMemoryOffset, boolean skipErasedFlashLocationsFlag,int setbyteAlignedWriteBlockSize ){

        // All sizes are set before the three create calls, so the maps are built from this call's
        // values.
        deviceMemoryModel.setbyteAlignedprogramMemorySize(byteAlignedProgramMemorySize);
        deviceMemoryModel.setbyteAlignedbootloaderOffset(byteAlignedbootloaderOffset);
        deviceMemoryModel.setbyteAlignedEraseRowSize(byteAlignedEraseRowSize);
        deviceMemoryModel.setbyteAlignedeepromSize(setbyteAlignedeepromSize);
        deviceMemoryModel.setbyteAlignedeepromMemoryOffset(byteAlignedeepromMemoryOffset);
        deviceMemoryModel.setskipErasedFlashLocationsFlag(skipErasedFlashLocationsFlag);
        deviceMemoryModel.setbyteAlignedWriteBlockSize(setbyteAlignedWriteBlockSize);
        deviceMemoryModel.setbyteAlignedconfigurationWordsOffset(byteAlignedConfigMemoryOffset);
        deviceMemoryModel.setbyteAlignedconfigurationWordsSize(setbyteAlignedConfigSize);
        // set memory model.
        deviceMemoryModel.createProgramMemoryMap();
        deviceMemoryModel.createEEPROMMap();
        deviceMemoryModel.createConfigurationWordsMap();
    }
    
    /**
     * Only rebuilds the program map of a 32-bit model; no sizes are set here.
     */
    public void setMemoryModelForDevice(MCU32MemoryModel mcu32DeviceMemoryModel){  
        // set memory model.
        mcu32DeviceMemoryModel.createProgramMemoryMap();
    }
    
    /**
     * Sets timeout and retry count, then attaches the shared BootloaderModel so every command
     * reports through the same listeners.
     */
    public void initializeCommands(ACommandBaseI2C command, int retryCount, int timeout){
         command.setTimeout(timeout);
         command.setRetryCount(retryCount);
         command.setBootloaderModel(model);
     }
    
  
    /**
     * Is executed before every bootloadDevice command to setup the device for execution.
     */
    protected void setupDevice(){
      
        device.setConsoleText(super.timeStamp("Device: " +device.getDeviceName()+" Bootloading started"));
        // Only the exact text "PIC16" selects the PIC16 model; any other value falls to PIC18, and
        // a null value throws NullPointerException. The sizes below are hex text with an optional
        // lowercase 0x, e.g. "0x40" gives 64. Skipping of erased flash locations is on.
        if(device.ubootPojo.getDeviceArchitecture().compareTo("PIC16") == 0){
            deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC16);
        }else{
            deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC18);
        }
            // set memory model.
            setMemoryModelForDevice(deviceMemoryModel,
                                    Integer.parseInt(device.ubootPojo.getProgramMemorySize().replace("0x", ""),16),
                                    Integer.parseInt(device.ubootPojo.getBootloaderOffset().replace("0x", ""),16),
                                    Integer.parseInt(device.ubootPojo.getByteAlignedEraseRowSize().replace("0x", ""),16),
                                    Integer.parseInt(device.ubootPojo.getSetbyteAlignedeepromSize().replace("0x", ""),16),
                                    Integer.parseInt(device.ubootPojo.getByteAlignedConfigMemoryOffset().replace("0x", ""),16),
                                    Integer.parseInt(device.ubootPojo.getSetbyteAlignedConfigSize().replace("0x", ""),16),
                                    Integer.parseInt(device.ubootPojo.getByteAlignedeepromMemoryOffset().replace("0x", ""), 16), 
                                    true,
                                    Integer.parseInt(device.ubootPojo.getWriteBlockSize().replace("0x", ""),16));
        
        createCommands(); //recreate the command with the updated memory model.
        
        // The reply layout is as follows: BLD_VER is byte 9, Device ID is bytes 15..16
        // little-endian, FL_ER is byte 19, FL_WR is byte 20 and User ID is bytes 21..24
        // little-endian. A reply shorter than 25 bytes throws ArrayIndexOutOfBoundsException.
        model.addPropertyChangeListener(new ABootloaderObserver() {

            @Override
            public void handleEvent(BootloaderModel value, String whatChanged, String changed) {
                assert(whatChanged.equals("Version"));
                // ISO-8859-1 maps each char from 0 to 255 back to one byte of the same value, so
                // the raw reply survives its trip through a String.
                byte[] changedBytes = changed.getBytes(Charset.forName("ISO-8859-1"));
                // The label spacing matters: execute finds the FL_ER and FL_WR numbers by fixed
                // offsets, 7 past the start of "FL_ER" or "FL_WR" to skip the label, colon and
                // space, and 11 for the spaces before the next label.
                String template = "%s)        " +
                                    "BLD_VER: %s          " +
                                    "Device ID: 0x%02X           " +
                                    "FL_ER: %s           " +
                                    "FL_WR: %s           " +
                                    "User ID: 0x%04X";
                // The masks undo Java's sign extension, e.g. 0xF0 at byte 16 and 0x12 at byte 15
                // give 0xF012. FL_ER and FL_WR print unsigned, so 0x80 shows as 128.
                String version = 
                    String.format(template, device.getDeviceName(),
                                            changedBytes[9],
                                            (((changedBytes[16] << 8) & 0xFFFF) | (changedBytes[15] & 0xFF)),
                                             changedBytes[19] & 0xFF,
                                             changedBytes[20] & 0xFF,
                                            (((changedBytes[24] << 24) & 0xFFFFFF00) | 
                                             ((changedBytes[23] << 16) & 0xFFFFFF) |
                                             ((changedBytes[22] << 8) & 0xFFFF) | 
                                             (changedBytes[21] & 0xFF)));
                // Stored on the device; execute reads this text back to take out the erase and
                // write sizes.
                device.setVersion(version);
                System.out.format("%s: %s%n", whatChanged, version);
            }
        });
        
        // Progress events pass their text straight to the device.
        model.addConsolePropertyChangeListener(new ABootloaderObserver() {

            @Override
            public void handleEvent(BootloaderModel value, String whatChanged, String changed) {
                
               device.setProgress(changed);
            }
        });
    }
    
    
    @Override
    public void execute() throws TransactionFailureException {
          
        // Must come first: it replaces deviceMemoryModel and creates readVersionCommand, and both
        // are used below.
        this.setupDevice();
         //Set Memory Map
        this.fileReader.setMemoryModel(this.deviceMemoryModel);
        fileName=device.ubootPojo.getFileName();
        // A null or empty file name stops the run with TransactionFailureException before any
        // device traffic.
        if (fileName != null && !fileName.isEmpty()) { 
               File fp = this.fileReader.fopen(fileName);
	            this.fileReader.fread(fp);
           }else{
              System.out.println("Invalid File");
              throw new TransactionFailureException("Hex File is Invalid");
            }
        
        //Read Bootloader Version
	device.setConsoleText(super.timeStamp("Reading Version ..."));
        // The version reply passes through the listener, which sets the version text that the
        // blocks below parse.
        this.readVersionCommand.executeChain();
	device.setConsoleText(super.timeStamp("Bootloader Version Read Successful"));
       
        // Both branches store the device-reported sizes into the description as hex text, while
        // the memory model takes the description's earlier values. The reported sizes therefore
        // reach the model only at the next setupDevice.
        if(this.deviceMemoryModel.deviceFamily.equals(DeviceArchitecture.PIC16)){
            
            // The reported value is decimal text, e.g. "64" becomes "0x40". Text of any other shape
            // throws NumberFormatException.
            String parsedEraseSize = "0x"+ Integer.toHexString(Integer.parseInt(device.getVersion().subSequence(device.getVersion().indexOf("FL_ER")+7,device.getVersion().indexOf("FL_WR")-11).toString()));
            Integer convertedEraseValue = Integer.parseInt(device.ubootPojo.getByteAlignedEraseRowSize().replace("0x", ""),16);
            // Same extraction for FL_WR, ending 11 characters before the User ID label.
            String parsedWriteSize = "0x"+ Integer.toHexString(Integer.parseInt(device.getVersion().subSequence(device.getVersion().indexOf("FL_WR")+7,device.getVersion().indexOf("User ID")-11).toString()));
            Integer convertedWriteValue = Integer.parseInt(device.ubootPojo.getWriteBlockSize().replace("0x", ""),16);
            
            device.ubootPojo.setWriteBlockSize(parsedWriteSize);
            // For PIC16 the write block becomes 32 only when the description says 64; other sizes
            // pass through unchanged.
            if(convertedWriteValue == 64){
               convertedWriteValue = 32;
            }
            this.deviceMemoryModel.setbyteAlignedWriteBlockSize(convertedWriteValue);
            device.ubootPojo.setByteAlignedEraseRowSize(parsedEraseSize);
            // The erase row doubles, e.g. a description value of 0x20 gives 64 in the model.
            convertedEraseValue = convertedEraseValue * 2;
            this.deviceMemoryModel.setbyteAlignedEraseRowSize(convertedEraseValue);
           
        }else{
            // PIC18 branch: same extraction and description update, with the description's sizes
            // set on the model unchanged.
            String parsedEraseSize = "0x"+ Integer.toHexString(Integer.parseInt(device.getVersion().subSequence(device.getVersion().indexOf("FL_ER")+7,device.getVersion().indexOf("FL_WR")-11).toString()));
            Integer convertedEraseValue = Integer.parseInt(device.ubootPojo.getByteAlignedEraseRowSize().replace("0x", ""),16);
            String parsedWriteSize = "0x"+ Integer.toHexString(Integer.parseInt(device.getVersion().subSequence(device.getVersion().indexOf("FL_WR")+7,device.getVersion().indexOf("User ID")-11).toString()));
            Integer convertedWriteValue = Integer.parseInt(device.ubootPojo.getWriteBlockSize().replace("0x", ""),16);
            
            device.ubootPojo.setWriteBlockSize(parsedWriteSize);
            this.deviceMemoryModel.setbyteAlignedWriteBlockSize(convertedWriteValue);
            device.ubootPojo.setByteAlignedEraseRowSize(parsedEraseSize);
           
            this.deviceMemoryModel.setbyteAlignedEraseRowSize(convertedEraseValue);
        }
        
        
        
        // The commands are built only now, after the size updates above.
        this.createAllExceptReadVersion();
       
        
        
        //Erase Device
        device.setConsoleText(super.timeStamp("Erasing Device ..."));
	this.eraseDeviceCommand.executeChain();
	device.setConsoleText(super.timeStamp("Erase Successful"));
        
	device.setConsoleText(super.timeStamp("Programming Flash ..."));
	this.writeCommand.executeChain();
	device.setConsoleText(super.timeStamp("Flashed Programmed"));
        
        
       // EEPROM data and configuration words are each written only when the description holds
       // exactly "Enabled"; a null value throws NullPointerException.
       if(device.ubootPojo.getProgramEEData().compareTo("Enabled") == 0){
	    device.setConsoleText(super.timeStamp("Programming EEData ..."));
	    this.writeCommandEE.executeChain();
	    device.setConsoleText(super.timeStamp("EEData Programmed"));
        } 
	
        if(device.ubootPojo.getProgramConfigurationWords().compareTo("Enabled") == 0){
            device.setConsoleText(super.timeStamp("Programming Configuration Words ..."));
            this.writeCommandConfig.executeChain();
	    device.setConsoleText(super.timeStamp("Configuration Words Programmed"));
        } 
       
       
        // The checksum runs unless the i2c.skipChecksum property was true when this object was
        // built.
        if(!propI2cSkipChecksum){
      		device.setConsoleText(super.timeStamp("Retrieving Checksum ..."));
      		this.checksumCommand.executeChain();
      		device.setConsoleText(super.timeStamp("Checksum Matched"));
      	}
  	   
            
        //Reset Device
        device.setConsoleText(super.timeStamp("Resetting Device"));
        // Reset comes last, after every write and the checksum.
        this.resetCommand.executeChain();
        device.setConsoleText(super.timeStamp("Device Reset"));
        device.setConsoleText(super.timeStamp("Device: " +device.getDeviceName()+" Bootloading Successful" ));   
       			    
    }
    
    @Override
    public void setDataModel(UBootModel model) {
        // device is the inherited field that every method here reads; it must be set before
        // execute.
        device = model;
    }
    
    @Override
    public UBootModel getDataModel() {
         return device;
    }
    
}
