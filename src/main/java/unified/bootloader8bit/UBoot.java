/*
 * Adapts a bootloader model to a target-device plugin interface by building a JavaFX view and
 * passing communication streams to the model. getViewer loads the FXML form on first use, with a
 * controller that is given this object. Both stream-injection methods hand the model the input and
 * output streams of the passed interface. An I2C interface can also be handed straight to the
 * model.
 */
package unified.bootloader8bit;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

import targetdevice.ITargetDevice;

import unified.bootloader.model.UBootModel;

/**
 * This class's implementations will be specific to the target device(Model)
 */
public class UBoot implements ITargetDevice<UBootModel>
{

	public UBootModel device = new UBootModel();

	protected IMVController mvcController = null;

	protected CommunicationsInterface commsInterface = null;

	public Parent root = null;

	Map<String, CommunicationsInterface> startupConnectedDeviceMap = new HashMap<String, CommunicationsInterface>();

	public void start()
	{
		Parent tmpRoot = null;
		try
		{
			tmpRoot = loadFxmlMainForm("UBootFXML.fxml");
		}
		catch (IOException ex)
		{
			// A load failure is logged rather than thrown, so root ends up null.
			Logger.getLogger(UBoot.class.getName()).log(Level.SEVERE, null,
					ex);
		}
		// Assigning only after loading means root holds either a fully loaded tree or null.
		root = tmpRoot;
	}

	// save a pointer to each FXML object and method that needs to interact with
	// MVChanges or the model
	private Parent loadFxmlMainForm(String file) throws IOException
	{
		UBootFXMLController form = new UBootFXMLController(this);
		// The name is resolved relative to this class's package.
		URL location = getClass().getResource(file);
		FXMLLoader loader = new FXMLLoader(location);
		// The controller is set in code, so the FXML file must not also declare fx:controller, or
		// loading fails.
		loader.setController(form);

		return loader.load();
	}

	@Override
	public void setDeviceName(String deviceName)
	{
		device.setDeviceName(deviceName);

	}

	@Override
	public Parent getViewer()
	{

		// Because a failed load leaves root null, each later call retries loading.
		if (root == null)
		{
			start();
		}

		return root;
	}

	@Override
	public void injectController(IMVController mvcController)
	{
		this.mvcController = mvcController;
	}

	@Override
	public void injectModelCommunicationsController(
			CommunicationsInterface passedInterface)
	{
		try
		{
			// If getInputStream throws, the output stream is never injected and the model keeps
			// its previous streams.
			device.injectInputStream(passedInterface.getInputStream());
			device.injectOutputStream(passedInterface.getOutputStream());
		}
		catch (IOException ex)
		{
			Logger.getLogger(UBoot.class.getName()).log(Level.SEVERE,
					"Should be Caught Elsewhere", ex);
		}
	}

	@Override
	public UBootModel getModel()
	{
		return this.device;
	}

	@Override
	public void injectModelCommunicationInterface(
			CommunicationsInterface passedInterface)
	{
		try
		{
			device.injectInputStream(passedInterface.getInputStream());
			device.injectOutputStream(passedInterface.getOutputStream());
		}
		catch (IOException ex)
		{
			Logger.getLogger(UBoot.class.getName()).log(Level.SEVERE,
					"Should be Caught Elsewhere", ex);
		}
	}

	public void injectI2CInterface(
			I2CSoftwareLibraryCommunicationsInterface passedI2CInterface)
	{
		device.injectI2CCommunicationInterface(passedI2CInterface);

	}

}
