package commands;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import i2cBootloaderController.CommandChecksumUART;
import i2cBootloaderController.CommandEraseDeviceUART;
import i2cBootloaderController.CommandReadVersionProtocolUART;
import i2cBootloaderController.CommandResetDeviceUART;
import i2cBootloaderController.CommandWriteDeviceConfigUART;
import i2cBootloaderController.CommandWriteDeviceEEUART;
import i2cBootloaderController.CommandWriteDeviceFlashUART;

import i2cBootloaderModel.BootloaderModel;
import i2cBootloaderModel.DeviceArchitecture;

import java.io.File;
import java.nio.charset.Charset;

import observers.ABootloaderObserver;

import readFileController.HexFileIO;
import readFileController.IFileIO;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

import unified.bootloader.model.UBootModel;

/**
 * Runs the full bootload sequence over UART: read version, erase, write flash, optional EEPROM and
 * configuration writes, checksum, then reset.
 */
public class BootloadDFUFED extends ACommand<UBootModel> {

	protected String fileName;

	protected ACommandBase readVersionCommand;
	protected ACommandBase eraseDeviceCommand;
	protected ACommandBase checksumCommand;
	protected ACommandBase resetCommand;
	protected ACommandBase writeCommand;
	protected ACommandBase writeCommandEE;
	protected ACommandBase writeCommandConfig;

	public BootloadDFUFED() {
		super();
		this.retryCount = 5;
		this.timeout = 100;
	}

	IFileIO fileReader = new HexFileIO();
	protected MemoryModel deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC18); //default to a PIC18
	protected BootloaderModel model = new BootloaderModel();

	public void createCommands() {
		this.readVersionCommand = new CommandReadVersionProtocolUART(
				device.getInputStream(), device.getOutputStream(), deviceMemoryModel);
		// Every command shares this.model, so the Version listener registered in setupDevice sees
		// the read-version response.
		initializeCommands(readVersionCommand, 5, 1000);
	}

	public void createAllExceptReadVersion() {
		this.eraseDeviceCommand = new CommandEraseDeviceUART(
				device.getInputStream(), device.getOutputStream(), deviceMemoryModel);
		this.checksumCommand = new CommandChecksumUART(
				device.getInputStream(), device.getOutputStream(), deviceMemoryModel);
		this.resetCommand = new CommandResetDeviceUART(
				device.getInputStream(), device.getOutputStream(), deviceMemoryModel);
		this.writeCommand = new CommandWriteDeviceFlashUART(
				device.getInputStream(), device.getOutputStream(), deviceMemoryModel);
		this.writeCommandEE = new CommandWriteDeviceEEUART(
				device.getInputStream(), device.getOutputStream(), deviceMemoryModel);
		this.writeCommandConfig = new CommandWriteDeviceConfigUART(
				device.getInputStream(), device.getOutputStream(), deviceMemoryModel);

		initializeCommands(eraseDeviceCommand, 5, 10000);
		initializeCommands(checksumCommand, 5, 10000);
		initializeCommands(resetCommand, 5, 100);
		initializeCommands(writeCommand, 5, 1000);
		initializeCommands(writeCommandConfig, 5, 1000);
		initializeCommands(writeCommandEE, 5, 1000);
	}

	public void setMemoryModelForDevice(MemoryModel deviceMemoryModel, int byteAlignedProgramMemorySize, //The size of the devices total memory
												int byteAlignedbootloaderOffset, 						 //The amount of memory that must be left above 0x0 so the user can program the bootloader
												int byteAlignedEraseRowSize,							 //The minimum number of bytes that can be erased
												int setbyteAlignedeepromSize,								 //The total number of eeprom byteAligned memory.
												int byteAlignedConfigMemoryOffset,					//The address where configuration data starts in memory
												int setbyteAlignedConfigSize,								//The total number of configurations
												int byteAlignedeepromMemoryOffset,						//The offset of where the eeprom data starts
												boolean skipErasedFlashLocationsFlag,				//Set whether or not to skip bytes that are part of a row that does not have any data available
												int setbyteAlignedWriteBlockSize)									//The amount of byteAligned bytes that get written to the Flash per write command.
	{
		deviceMemoryModel.setbyteAlignedprogramMemorySize( byteAlignedProgramMemorySize);
		deviceMemoryModel.setbyteAlignedbootloaderOffset( byteAlignedbootloaderOffset);
		deviceMemoryModel.setbyteAlignedEraseRowSize( byteAlignedEraseRowSize);
		deviceMemoryModel.setbyteAlignedeepromSize( setbyteAlignedeepromSize);
		deviceMemoryModel.setbyteAlignedeepromMemoryOffset( byteAlignedeepromMemoryOffset);
		deviceMemoryModel.setskipErasedFlashLocationsFlag( skipErasedFlashLocationsFlag);
		deviceMemoryModel.setbyteAlignedWriteBlockSize(setbyteAlignedWriteBlockSize);
		deviceMemoryModel.setbyteAlignedconfigurationWordsOffset( byteAlignedConfigMemoryOffset);
		deviceMemoryModel.setbyteAlignedconfigurationWordsSize( setbyteAlignedConfigSize);
		deviceMemoryModel.createProgramMemoryMap();
		deviceMemoryModel.createEEPROMMap();
		deviceMemoryModel.createConfigurationWordsMap();
	}
	
	public void setMemoryModelForDevice(MCU32MemoryModel mcu32DeviceMemoryModel)
	{
		mcu32DeviceMemoryModel.createProgramMemoryMap();
	}

	/**
	 * Binding the shared model here is what routes each command's results to the listeners added
	 * in setupDevice.
	 */
	public void initializeCommands(ACommandBase command, int retryCount, int timeout) {
		command.setTimeout(timeout);
		command.setRetryCount(retryCount);
		command.setBootloaderModel(this.model);
	}

	protected void setupDevice() {
		this.device.setConsoleText(super.timeStamp("Device: " + device.getDeviceName() + " Bootloading started"));

		// Any architecture string other than "PIC16" gets a PIC18 model.
		if(device.ubootPojo.getDeviceArchitecture().compareTo("PIC16")==0)
			this.deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC16);
		else
			this.deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC18);
		// Each size is parsed as hex with an optional lower-case "0x" prefix. An upper-case "0X"
		// prefix or a value above 0x7FFFFFFF throws NumberFormatException.
		setMemoryModelForDevice(
					this.deviceMemoryModel,														 //MemoryModel
					Integer.parseInt(device.ubootPojo.getProgramMemorySize().replace("0x", ""), 16),												 //The size of the devices total memory
					Integer.parseInt(device.ubootPojo.getBootloaderOffset().replace("0x", ""), 16),											     //The amount of memory that must be left above 0x0 so the user can program the bootloader
					Integer.parseInt(device.ubootPojo.getByteAlignedEraseRowSize().replace("0x", ""), 16),											     //The minimum number of bytes that can be erased
					Integer.parseInt(device.ubootPojo.getSetbyteAlignedeepromSize().replace("0x", ""), 16),																     //The total number of eeprom byteAligned memory.
					Integer.parseInt(device.ubootPojo.getByteAlignedConfigMemoryOffset().replace("0x", ""), 16),                                   //The address where configuration data starts in memory
					Integer.parseInt(device.ubootPojo.getSetbyteAlignedConfigSize().replace("0x", ""), 16),                                                               //The total number of configurations
					Integer.parseInt(device.ubootPojo.getByteAlignedeepromMemoryOffset().replace("0x", ""), 16),
					true,																						 //Set whether or not to skip bytes that are part of a row that does not have any data available
					Integer.parseInt(device.ubootPojo.getWriteBlockSize().replace("0x", ""), 16));																  //The amount of byteAligned bytes that get written to the Flash per write command.
		// This runs after the memory model is replaced, so the read-version command is built on
		// the new model and not on the field's initial PIC18 default.
		createCommands();

		this.model.addPropertyChangeListener(new ABootloaderObserver() {
			@Override
			public void handleEvent(BootloaderModel m, String propertyName, String newValue) {
				assert(propertyName.equals("Version"));
				// ISO-8859-1 maps each character to one byte, so string positions equal byte
				// offsets. newValue must hold at least 26 characters.
				byte[] bytes = newValue.getBytes(Charset.forName("ISO-8859-1"));


				// The erase and write size parsing in execute depends on this layout. The text
				// after "FL_ER: " and "FL_WR: " is read up to 11 characters before the next label,
				// so the spacing here must stay as it is.
				String fs = "%s)        BLD_VER: %s          Device ID: 0x%02X           FL_ER: %s           FL_WR: %s           User ID: 0x%04X";
				String version = String.format(fs, device.getDeviceName(),
												    bytes[10],
												    (0x0000FFFF & (bytes[17] << 8) | (bytes[16] & 0xFF)),
												    bytes[20] & 0xFF, bytes [21] & 0xFF,
												    (0xFFFFFFFF & (bytes[25] << 24) | (0x00FFFFFF & (bytes[24] << 16)) | (0x0000FFFF & (bytes[23] << 8)) | (bytes[22] & 0xFF)));
				device.setVersion(version);

				System.out.format("%s: %s%n", propertyName, version);
			}
		});

		this.model.addConsolePropertyChangeListener(new ABootloaderObserver() {

			@Override
			public void handleEvent(BootloaderModel value, String whatChanged, String changed) {
				device.setProgress(changed);
			}

		});
	}

	@Override
	public void execute() throws TransactionFailureException {
		setupDevice();
		// This must follow setupDevice, which replaces deviceMemoryModel. Otherwise the hex file
		// would load into the discarded model.
		fileReader.setMemoryModel(deviceMemoryModel);

		fileName=device.ubootPojo.getFileName();
		if(fileName == null || fileName.isEmpty())
		{
			System.out.println("Invalid File");
			throw new TransactionFailureException("Hex File is Invalid");
		}
		File fp = fileReader.fopen(fileName);	//Returns a File object that points to a valid file
		fileReader.fread(fp);					//Reads the hex file into the memory model
		//---------------------------------------------------------------------
		//-- The following are the control for the bootloading process --------
		//---------------------------------------------------------------------

		///This is the main part of the bootloading proceedure
		///Each command has an associated class that implements the necessary behaviours to executeChain the requested action from the bootloader code
		///The model is used for receiving and processing device data from the bootloader
		///The timeout and retry count can be set per command based on the command's behaviour

		device.setConsoleText(super.timeStamp("Reading Version ..."));
		this.readVersionCommand.executeChain();
		device.setConsoleText(super.timeStamp("Bootloader Version Read Successful"));
	    //proceed to next step after getting RELEVANT version info
		if(deviceMemoryModel.deviceFamily.equals(DeviceArchitecture.PIC16))
		{
			// The +7 skips the label and ": ", and the -11 drops the padding before the next
			// label. This leaves the decimal byte value, for example "64", which becomes "0x40".
			String parsedEraseSize = "0x" + Integer.toHexString(Integer.parseInt((device.getVersion().subSequence(device.getVersion().indexOf("FL_ER")+7, device.getVersion().indexOf("FL_WR")-11)).toString()));
			// The configured sizes are read before the pojo is overwritten below, so the memory
			// model receives the configured value doubled, for example "0x20" gives 64. The pojo
			// keeps the size reported by the device.
			Integer convertedEraseValue=Integer.parseInt(device.ubootPojo.getByteAlignedEraseRowSize().replace("0x", ""), 16);
			String parsedWriteSize = "0x" + Integer.toHexString(Integer.parseInt((device.getVersion().subSequence(device.getVersion().indexOf("FL_WR")+7, device.getVersion().indexOf("User ID")-11)).toString()));
			Integer convertedWriteValue=Integer.parseInt(device.ubootPojo.getWriteBlockSize().replace("0x", ""), 16);
			device.ubootPojo.setWriteBlockSize(parsedWriteSize);
			convertedWriteValue*=2;
			deviceMemoryModel.setbyteAlignedWriteBlockSize(convertedWriteValue);

			device.ubootPojo.setByteAlignedEraseRowSize(parsedEraseSize);
			convertedEraseValue*=2;
			deviceMemoryModel.setbyteAlignedEraseRowSize(convertedEraseValue);
		}
		else
		{
			device.ubootPojo.setByteAlignedEraseRowSize("0x" + Integer.toHexString(Integer.parseInt((device.getVersion().subSequence(device.getVersion().indexOf("FL_ER")+7, device.getVersion().indexOf("FL_WR")-11)).toString())));
			deviceMemoryModel.setbyteAlignedEraseRowSize(Integer.parseInt(device.ubootPojo.getByteAlignedEraseRowSize().replace("0x", ""), 16));
			device.ubootPojo.setWriteBlockSize("0x" + Integer.toHexString(Integer.parseInt((device.getVersion().subSequence(device.getVersion().indexOf("FL_WR")+7, device.getVersion().indexOf("User ID")-11)).toString())));
			deviceMemoryModel.setbyteAlignedWriteBlockSize(Integer.parseInt(device.ubootPojo.getWriteBlockSize().replace("0x", ""), 16));
		}
		// These commands are built only after the erase and write sizes are updated, so they see
		// the adjusted memory model.
		createAllExceptReadVersion();

		device.setConsoleText(super.timeStamp("Erasing Device ..."));
		eraseDeviceCommand.executeChain();
		device.setConsoleText(super.timeStamp("Erase Successful"));

		device.setConsoleText(super.timeStamp("Programming Flash ..."));
		writeCommand.executeChain();
		device.setConsoleText(super.timeStamp("Flashed Programmed"));

		// Only the exact string "Enabled" turns on the EEPROM write. A null setting throws.
		if(device.ubootPojo.getProgramEEData().compareTo("Enabled")==0)
		{
			device.setConsoleText(super.timeStamp("Programming EEData ..."));
			writeCommandEE.executeChain();
			device.setConsoleText(super.timeStamp("EEData Programmed"));
		}
		if(device.ubootPojo.getProgramConfigurationWords().compareTo("Enabled")==0)
		{
			device.setConsoleText(super.timeStamp("Programming Configuration Words ..."));
			writeCommandConfig.executeChain();
			device.setConsoleText(super.timeStamp("Configuration Words Programmed"));
		}

		device.setConsoleText(super.timeStamp("Retrieving Checksum ..."));
		// This runs after every write, so the checksum covers everything programmed above. A
		// failure throws before the reset.
		checksumCommand.executeChain();
		device.setConsoleText(super.timeStamp("Checksum Matched"));

		device.setConsoleText(super.timeStamp("Resetting Device"));
		resetCommand.executeChain();
		device.setConsoleText(super.timeStamp("Device Reset"));
		device.setConsoleText(super.timeStamp("Device: " + device.getDeviceName() + " Bootloading Successful"));

	}

	@Override
	public void setDataModel(UBootModel dataModel) {
		device = dataModel;
	}

	@Override
	public UBootModel getDataModel() {
		return device;

	}
}
