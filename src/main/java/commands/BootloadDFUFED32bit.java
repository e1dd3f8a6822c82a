/*
 * Flashes a 32-bit device through the input and output streams of a UBootModel32bit device.
 * execute first prepares the memory models and loads the firmware file, then runs the commands in
 * a fixed order: version read, erase, flash write, reset. setupDevice builds the memory maps from
 * the device description, creates the version-read command and hooks listeners onto a shared
 * BootloaderModel. The remaining commands are created only after the version read. Every command
 * shares the stream pair, the static MCU32MemoryModel that the file reader fills, and that one
 * BootloaderModel, whose listeners turn version and progress events into text on the device.
 */
package commands;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import i2cBootloaderController.CommandChecksumMCU32;
import i2cBootloaderController.CommandEraseDeviceMCU32;
import i2cBootloaderController.CommandReadVersionProtocolUARTMCU32;
import i2cBootloaderController.CommandResetDeviceMCU32;
import i2cBootloaderController.CommandWriteDeviceFlashMCU32;

import i2cBootloaderModel.BootloaderModel;
import i2cBootloaderModel.DeviceArchitecture;

import java.io.File;
import java.nio.charset.Charset;

import observers.ABootloaderObserver;

import readFileController.IFileIO;
import readFileController.TextFileIO;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

import unified.bootloader.model32bit.UBootModel32bit;

public class BootloadDFUFED32bit extends ACommand<UBootModel32bit>
{
    {
        // Instance initializer sets the inherited retry count and timeout; each command created
        // below gets its own values through initializeCommands instead.
        this.retryCount = 5;
        this.timeout = 100;
    }
    
    /**
     * Reads the firmware as text into whatever memory model execute hands it, which here is the
     * shared 32-bit model.
     */
    IFileIO fileReader = new TextFileIO();
    protected String fileName;
    
    //Commands
    protected ACommandBase readVersionCommand;
    protected ACommandBase eraseDeviceCommand;
    protected ACommandBase checksumCommand;
    protected ACommandBase resetCommand;
    protected ACommandBase writeCommand;
    protected ACommandBase writeCommandEE;
    
    protected ACommandBase writeCommandConfig;
    //Models only created in this class
    protected MemoryModel deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC32);
    /**
     * Static, so one instance is shared by every object of this class. Each command constructor
     * and the file reader receive this same reference, and setupDevice rebuilds its program map
     * before each run.
     */
    private static final MCU32MemoryModel mcu32DeviceMemoryModel = new MCU32MemoryModel();
    /**
     * Event hub handed to every command by initializeCommands; setupDevice registers the version
     * and progress listeners on it.
     */
    protected BootloaderModel model = new BootloaderModel();
    
   //Create Commands for FIrmware upgrade process.
    public void createCommands(){
        // Only the version-read command is made here, so setupDevice can run before the remaining
        // commands exist. Any exception during construction is printed and not rethrown, leaving
        // readVersionCommand as it was.
        try{
        this.readVersionCommand = new CommandReadVersionProtocolUARTMCU32(device.getInputStream(), device.getOutputStream(), mcu32DeviceMemoryModel);
        this.initializeCommands(readVersionCommand, 5, 1000);
        }catch(Exception ex){
              ex.printStackTrace();
          }  
    } 
    
       //Create Commands for FIrmware upgrade process.
    public void createAllExceptReadVersion(){
          // Called by execute only after the version read has finished. Each command gets the
          // device streams and the shared 32-bit model. Erase and checksum get a timeout of 10000,
          // the write 1000 and the reset 100, each with 5 retries.
          this.eraseDeviceCommand = new CommandEraseDeviceMCU32(device.getInputStream(), device.getOutputStream(), mcu32DeviceMemoryModel);
          this.writeCommand = new CommandWriteDeviceFlashMCU32(device.getInputStream(), device.getOutputStream(), mcu32DeviceMemoryModel);
           this.checksumCommand= new CommandChecksumMCU32(device.getInputStream(), device.getOutputStream(), mcu32DeviceMemoryModel);
           this.resetCommand= new CommandResetDeviceMCU32(device.getInputStream(), device.getOutputStream(), mcu32DeviceMemoryModel);
          this.initializeCommands(eraseDeviceCommand, 5, 10000);
          this.initializeCommands(writeCommand, 5, 1000);  
           this.initializeCommands(checksumCommand, 5,10000);
           this.initializeCommands(resetCommand, 5, 100);  
         
    } 
    
    /**
     * This Method is to setupmemory map for the device.
     * 
     * */
    public void setMemoryModelForDevice(MemoryModel deviceMemoryModel, int byteAlignedProgramMemorySize, int byteAlignedbootloaderOffset, 
                                int byteAlignedEraseRowSize, int setbyteAlignedeepromSize,int	byteAlignedConfigMemoryOffset, int setbyteAlignedConfigSize,
                                int byteAlignedeepromMemoryOffset, boolean skipErasedFlashLocationsFlag,int setbyteAlignedWriteBlockSize ){

        // Every size is stored before the three create calls at the end, so the maps are built
        // from this call's values.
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
     * Only rebuilds the program map of the 32-bit model; no sizes are set on it here.
     */
    public void setMemoryModelForDevice(MCU32MemoryModel mcu32DeviceMemoryModel){  
        // set memory model.
        mcu32DeviceMemoryModel.createProgramMemoryMap();
    }
   
    /**
     * Sets timeout and retry count, then attaches the shared BootloaderModel so every command
     * reports through the same listeners.
     */
    public void initializeCommands(ACommandBase command, int retryCount, int timeout){
         command.setTimeout(timeout);
         command.setRetryCount(retryCount);
         command.setBootloaderModel(model);
     }
  
    /**
     * Is executed before every bootloadDevice command to setup the device for execution.
     */
    protected void setupDevice(){
        device.setConsoleText(super.timeStamp("Device: " +device.getDeviceName()+" Bootloading started"));
        // A fresh PIC32 model on each run, so sizes from an earlier run do not carry over.
        deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC32);
        // Fixed sizes are set first; the next call overwrites every one of them from the device
        // description and rebuilds the maps.
        setMemoryModelForDevice(deviceMemoryModel, 65536, 768, 64, 256, 3145728, 14, 15728640, false, 64);
            // Each size in the description is hex text with an optional lowercase 0x prefix, e.g.
            // "0x10000" parses to 65536. An uppercase 0X or non-hex text throws
            // NumberFormatException. Skipping of erased flash locations is turned off here.
            setMemoryModelForDevice(deviceMemoryModel, Integer.parseInt(device.ubootPojo32Bit.getProgramMemorySize().replace("0x", ""),16),
                                                       Integer.parseInt(device.ubootPojo32Bit.getBootloaderOffset().replace("0x", ""),16),
                                                       Integer.parseInt(device.ubootPojo32Bit.getByteAlignedEraseRowSize().replace("0x", ""),16),
                                                       Integer.parseInt(device.ubootPojo32Bit.getSetbyteAlignedeepromSize().replace("0x", ""),16),
                                                       Integer.parseInt(device.ubootPojo32Bit.getByteAlignedConfigMemoryOffset().replace("0x", ""),16),
                                                       Integer.parseInt(device.ubootPojo32Bit.getSetbyteAlignedConfigSize().replace("0x", ""),16),
                                                       Integer.parseInt(device.ubootPojo32Bit.getByteAlignedeepromMemoryOffset().replace("0x", ""),16), 
                                                       false,
                                                       Integer.parseInt(device.ubootPojo32Bit.getWriteBlockSize().replace("0x", ""),16));
       
            // Rebuilds the program map of the static model, the one that the file reader and every
            // command use.
            setMemoryModelForDevice(mcu32DeviceMemoryModel);
        createCommands(); //recreate the command with the updated memory model.
        
        // The version listener decodes the raw reply carried in the event text. A reply shorter
        // than 26 bytes throws ArrayIndexOutOfBoundsException.
        model.addPropertyChangeListener(new ABootloaderObserver() {

            @Override
            public void handleEvent(BootloaderModel value, String whatChanged, String changed) {
                assert(whatChanged.equals("Version"));
                // ISO-8859-1 maps each char from 0 to 255 back to one byte of the same value, so
                // the raw reply survives its trip through a String.
                byte[] changedBytes = changed.getBytes(Charset.forName("ISO-8859-1"));
                String template = "%s)        " +
                                   "BLD_VER: %s          " +
                                   "Device ID: 0x%02X           " +
                                   "FL_ER: %s           " +
                                   "FL_WR: %s           " +
                                   "User ID: 0x%04X";
                // Device ID is bytes 16..17 little-endian, e.g. 0x34, 0x12 gives 0x1234. User ID
                // is bytes 22..25 little-endian. The masks drop the sign extension of Java bytes.
                // BLD_VER prints as signed decimal; FL_ER and FL_WR as unsigned, so 0x80 shows as 128.
                String version = 
                    String.format(template, device.getDeviceName(),
                                            changedBytes[10],
                                            (((changedBytes[17] << 8) & 0xFFFF) | (changedBytes[16] & 0xFF)),
                                             changedBytes[20] & 0xFF,
                                             changedBytes[21] & 0xFF,
                                            (((changedBytes[25] << 24) & 0xFFFFFF00) | 
                                             ((changedBytes[24] << 16) & 0xFFFFFF) |
                                             ((changedBytes[23] << 8) & 0xFFFF) | 
                                             (changedBytes[22] & 0xFF)));
                // Stores the formatted line on the device for display and also prints it to
                // standard output.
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
       // setupDevice must come first: it rebuilds the map that the file reader fills and creates
       // readVersionCommand, which is used below.
       setupDevice();
       // The reader fills the static 32-bit model, which is the same object the commands read.
       this.fileReader.setMemoryModel(this.mcu32DeviceMemoryModel);
     fileName=device.ubootPojo32Bit.getFileName();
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
        this.readVersionCommand.executeChain();
	device.setConsoleText(super.timeStamp("Bootloader Version Read Successful"));
        // The remaining commands are created only now, after the version reply has reached the
        // model.
        createAllExceptReadVersion();
       
        
        
        //Erase Device
        device.setConsoleText(super.timeStamp("Erasing Device ..."));
	this.eraseDeviceCommand.executeChain();
	device.setConsoleText(super.timeStamp("Erase Successful"));
        
	device.setConsoleText(super.timeStamp("Programming Flash ..."));
	this.writeCommand.executeChain();
	device.setConsoleText(super.timeStamp("Flashed Programmed"));
            
        //Reset Device
        device.setConsoleText(super.timeStamp("Resetting Device"));
        // Reset is the final device command, issued only after the write chain returns.
        this.resetCommand.executeChain();
        device.setConsoleText(super.timeStamp("Device Reset"));
        device.setConsoleText(super.timeStamp("Device: Bootloaded Successful"));   
       			    
    }
    
    @Override
    public void setDataModel(UBootModel32bit model) {
        // device is the inherited field that every method here reads; it must be set before
        // execute.
        device = model;
    }
    
    @Override
    public UBootModel32bit getDataModel() {
         return device;
    }
    
}
