/*
 * Contract for a device model that holds a name, a version, the input, output and I2C links used
 * to talk to the device, and a console text queue. Two separate observer lists let views hear
 * property changes and console changes, fired by callObservers and callConsoleObservers.
 */
package unified.bootloader.model;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import java.io.InputStream;
import java.io.OutputStream;

import observers.ALoraObserver;

public interface IDeviceModel {

	public void setDeviceName(String deviceName);

	public String getDeviceName();

	public void setVersion(String version);

	public String getVersion();

	public void injectInputStream(InputStream myInputStream);

	public InputStream getInputStream();

	public void injectOutputStream(OutputStream myOutputStream);

	public OutputStream getOutputStream();

	public void injectI2CCommunicationInterface(I2CSoftwareLibraryCommunicationsInterface myI2CComms);

	public I2CSoftwareLibraryCommunicationsInterface getI2CCommunicationInterface();

	public void addPropertyChangeListener(ALoraObserver listener);

	public void callObservers();

	public void addConsolePropertyChangeListener(ALoraObserver listener);

	public void callConsoleObservers();

	public void setConsoleText(String text);

	public String getConsoleText();

}
