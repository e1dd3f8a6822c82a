package commands;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import i2cBootloaderController.CommandChecksumUSBMCU32;
import i2cBootloaderController.CommandEraseDeviceUSBMCU32;
import i2cBootloaderController.CommandReadVersionProtocolUSBMCU32;
import i2cBootloaderController.CommandResetDeviceUSBMCU32;
import i2cBootloaderController.CommandWriteDeviceFlashUSBMCU32;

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

/**
 * Flashes a 32-bit device from a hex file. Steps: read the file into the shared MCU32 memory
 * model, read the bootloader version, write flash, then reset. setDataModel must be called first,
 * because every step reads the device through the device field.
 */
public class BootloadUSBDFUFED32bit extends ACommand<UBootModel32bit>
{

    protected String fileName;
    protected ACommandBase readVersionCommand;
    protected ACommandBase eraseDeviceCommand;
    protected ACommandBase checksumCommand;
    protected ACommandBase resetCommand;
    protected ACommandBase writeCommand;
    protected ACommandBase writeCommandEE;
    protected ACommandBase writeCommandConfig;
    
    public BootloadUSBDFUFED32bit()
    {
        super();
        retryCount = 5;
        timeout = 100;
    }

    IFileIO fileReader = new TextFileIO();
    
    protected MemoryModel deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC32);
    /**
     * Static, so every instance and every command built here share this one model. The hex data
     * that execute() loads stays in it between runs.
     */
    private static final MCU32MemoryModel mcu32DeviceMemoryModel = new MCU32MemoryModel();
    protected BootloaderModel model = new BootloaderModel();

    public void createCommands()
    {
        try
        {
            // Only the version command exists at this point. A construction failure is only
            // printed, and readVersionCommand keeps whatever it held before.
            readVersionCommand = new CommandReadVersionProtocolUSBMCU32(device.getInputStream(), device.getOutputStream(), mcu32DeviceMemoryModel);
            initializeCommands(readVersionCommand, 5, 1000);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * This method should be used to create all the necessary commands that were
     * not created in createCommands() method. These commands should only be
     * created after we have recognized the device (or read its version) and
     * obviously because they will contain the reference to Model of type
     * BootloaderModel (or one of the superclasses) and if the BootloaderModel
     * is not yet initialized we will get a null reference.
     *
     */
    public void createAllExceptReadVersion()
    {
        eraseDeviceCommand = new CommandEraseDeviceUSBMCU32(device.getInputStream(), device.getOutputStream(), mcu32DeviceMemoryModel);
        writeCommand = new CommandWriteDeviceFlashUSBMCU32(device.getInputStream(), device.getOutputStream(), mcu32DeviceMemoryModel);
        checksumCommand = new CommandChecksumUSBMCU32(device.getInputStream(), device.getOutputStream(), mcu32DeviceMemoryModel);
        resetCommand = new CommandResetDeviceUSBMCU32(device.getInputStream(), device.getOutputStream(), mcu32DeviceMemoryModel);
        initializeCommands(eraseDeviceCommand, 5, 10000);
        initializeCommands(writeCommand, 5, 10000);
        initializeCommands(checksumCommand, 5, 10000);
        initializeCommands(resetCommand, 5, 100);
    }

    /* Override the memory model values for the command to be executed. */
    public void setMemoryModelForDevice(MemoryModel deviceMemoryModel,
            int byteAlignedProgramMemorySize,
            int byteAlignedbootloaderOffset,
            int byteAlignedEraseRowSize,
            int setbyteAlignedeepromSize,
            int byteAlignedConfigMemoryOffset,
            int setbyteAlignedConfigSize,
            int byteAlignedeepromMemoryOffset,
            boolean skipErasedFlashLocationsFlag,
            int setbyteAlignedWriteBlockSize)
    {
        // The parameter hides the field of the same name, so only the model passed in is changed.
        // The maps are built last because they depend on every size set above.
        deviceMemoryModel.setbyteAlignedprogramMemorySize(byteAlignedProgramMemorySize);
        deviceMemoryModel.setbyteAlignedbootloaderOffset(byteAlignedbootloaderOffset);
        deviceMemoryModel.setbyteAlignedEraseRowSize(byteAlignedEraseRowSize);
        deviceMemoryModel.setbyteAlignedeepromSize(setbyteAlignedeepromSize);
        deviceMemoryModel.setbyteAlignedeepromMemoryOffset(byteAlignedeepromMemoryOffset);
        deviceMemoryModel.setskipErasedFlashLocationsFlag(skipErasedFlashLocationsFlag);
        deviceMemoryModel.setbyteAlignedWriteBlockSize(setbyteAlignedWriteBlockSize);
        // Set the default values for configuration word memory space
        deviceMemoryModel.setbyteAlignedconfigurationWordsOffset(byteAlignedConfigMemoryOffset);//Default: 0x300000
        deviceMemoryModel.setbyteAlignedconfigurationWordsSize(setbyteAlignedConfigSize);//Default: 14
        // Build the byte aligned maps that is necessary to do the checksum computation
        deviceMemoryModel.createProgramMemoryMap();
        deviceMemoryModel.createEEPROMMap();
        deviceMemoryModel.createConfigurationWordsMap();
    }

    /**
     * The parameter hides the static field. No sizes are set here; only the program memory map of
     * the given model is rebuilt.
     */
    public void setMemoryModelForDevice(MCU32MemoryModel mcu32DeviceMemoryModel)
    {
        // Update the map of all the program memory
        mcu32DeviceMemoryModel.createProgramMemoryMap();
    }

    /**
     * Common initialization method for the commands to be executed. This method either
     * handles the common initialization such as learnt model, timeout and 
     * retry count.
     * @param command
     * @param retryCount
     * @param timeout 
     */
    public void initializeCommands(ACommandBase command, int retryCount, int timeout)
    {
        // Every command gets the same BootloaderModel, so the listeners registered in setupDevice
        // receive events from any of them.
        command.setTimeout(timeout);
        command.setRetryCount(retryCount);
        command.setBootloaderModel(model);
    }

    protected void setupDevice()
    {
        device.setConsoleText(super.timeStamp("Device: " + device.getDeviceName() + " Bootloading started"));
        // A fresh model on each run keeps settings from an earlier device from carrying over.
        deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC32);
        // Default memory space properties, overridden below by the device settings
        this.setMemoryModelForDevice(deviceMemoryModel,
                0x00010000,
                0x00000300,
                0x40,
                0x00000100,
                0x00300000,
                0x0000000e,
                0x00f00000,
                false,
                64);
        // Each value must be hex text with at most a lowercase "0x". Empty text, "0X" or anything
        // above 0x7FFFFFFF throws NumberFormatException out of setupDevice. Example: "0x10000"
        // parses to 65536.
        this.setMemoryModelForDevice(deviceMemoryModel,
                Integer.parseInt(device.ubootPojo32Bit.getProgramMemorySize().replace("0x", ""), 16),
                Integer.parseInt(device.ubootPojo32Bit.getBootloaderOffset().replace("0x", ""), 16),
                Integer.parseInt(device.ubootPojo32Bit.getByteAlignedEraseRowSize().replace("0x", ""), 16),
                Integer.parseInt(device.ubootPojo32Bit.getSetbyteAlignedeepromSize().replace("0x", ""), 16),
                Integer.parseInt(device.ubootPojo32Bit.getByteAlignedConfigMemoryOffset().replace("0x", ""), 16),
                Integer.parseInt(device.ubootPojo32Bit.getSetbyteAlignedConfigSize().replace("0x", ""), 16),
                Integer.parseInt(device.ubootPojo32Bit.getByteAlignedeepromMemoryOffset().replace("0x", ""), 16),
                false,
                Integer.parseInt(device.ubootPojo32Bit.getWriteBlockSize().replace("0x", ""), 16));
        this.setMemoryModelForDevice(mcu32DeviceMemoryModel);
        createCommands();
        // Each call adds another listener to the same model, so running execute() twice on one
        // instance delivers each event twice.
        this.model.addPropertyChangeListener(new ABootloaderObserver()
        {
            @Override
            public void handleEvent(BootloaderModel value, String whatChanged, String changed)
            {
                // We know that Version property has changed. Assert here
                assert whatChanged.equals("Version");

                // ISO-8859-1 maps each char 0-255 to exactly one byte, so the raw reply bytes come
                // back unchanged. The reply needs at least 26 chars, or indexing below throws.
                byte[] changedBytes = changed.getBytes(Charset.forName("ISO-8859-1"));
                String fs = "%s)        BLD_VER: %s          Device ID: 0x%02X           FL_ER: %s           FL_WR: %s           User ID: 0x%04X";
                //DeviceN) BLD_VER: Bootloader version
                //         Device ID: little-endian 16 bit value
                //         FL_ER: Max flash block size for erase operations (multiple of ROWs)
                //         FL_WR: Max flash block size for write operations (multiple of WORDs)
                //         User ID: little-endian 32 bit value
                String version = String.format(fs,//
                                                       device.getDeviceName(), //
                                                       changedBytes[10], //
                                                       (((changedBytes[17] << 8) & 0xFFFF) | (changedBytes[16] & 0xFF)), //
                                                       changedBytes[20] & 0xFF, changedBytes[21] & 0xFF, //
                                                       ((changedBytes[25] << 24) & 0xFFFFFFFF) | ((changedBytes[24] << 16) & 0xFFFFFF) | ((changedBytes[23] << 8) & 0xFFFF) | (changedBytes[22] & 0xFF)//
                );
                device.setVersion(version);
                System.out.format("%s: %s%n", whatChanged, version);
            }
        });
        this.model.addConsolePropertyChangeListener(new ABootloaderObserver()
        {
            @Override
            public void handleEvent(BootloaderModel value, String whatChanged, String changed)
            {
                device.setProgress(changed);
            }
        });

    }

    @Override
    public void execute() throws TransactionFailureException
    {
        // Builds the models and readVersionCommand, so it must come before anything below.
        setupDevice();
        // The file is read into the same static model the commands were built with.
        fileReader.setMemoryModel(mcu32DeviceMemoryModel);
        fileName = device.ubootPojo32Bit.getFileName();
        // Checked only after setupDevice, so its console text and listeners are already in place
        // when this throws.
        if ((fileName == null) || (fileName.isEmpty()))
        {
            System.out.println("Invalid File");
            throw new TransactionFailureException("Hex File is Invalid");
        }

        File fp = fileReader.fopen(fileName);
        fileReader.fread(fp);

        device.setConsoleText(super.timeStamp("Reading Version ..."));
        //CMD :  Read Version (of bootloader)
        readVersionCommand.executeChain();
        device.setConsoleText(super.timeStamp("Bootloader Version Read Successful"));

        // These commands are created only after the version read has filled the bootloader model.
        createAllExceptReadVersion();
        device.setConsoleText(super.timeStamp("Programming Flash ..."));
        //FLASH PROGRAM COMMANDS
        writeCommand.executeChain(); //write command 
        device.setConsoleText(super.timeStamp("Flashed Programmed"));

        //RESET DEVICE COMMAND
        device.setConsoleText(super.timeStamp("Resetting Device"));
        resetCommand.executeChain();
        device.setConsoleText(super.timeStamp("Device Reset"));

        //DEVICE SUCCESSFUL MESSAGE
        device.setConsoleText(super.timeStamp("Device: Bootloaded Successful"));
    }

    @Override
    public void setDataModel(UBootModel32bit model)
    {
        device = model;
    }

    @Override
    public UBootModel32bit getDataModel()
    {
        return device;
    }
}
