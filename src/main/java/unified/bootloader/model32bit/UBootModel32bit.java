/*
 * Implements the device model for 32-bit targets with plain fields and two observer lists. A
 * version change notifies property listeners with "Property". A console line is queued and console
 * listeners are told with "Console", then they pull lines oldest first through getConsoleText.
 * Port, USB, UDP and bootloader settings objects are created from this instance during
 * construction. Link getters report a missing injection on standard error and return null, and
 * notifications run on the calling thread.
 */
package unified.bootloader.model32bit;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import observers.ALoraObserver;

import portSettings.model.PortSettingsPojo32bit;

import udpSettings.model.UdpSettingsPojo32bit;

import unified.bootloader.model.IDeviceModel;

import usbSettings.model.UsbSettingsPojo32bit;

public class UBootModel32bit implements IDeviceModel {

    public boolean updateValueFlag = true;

    /**
     * modelObserver gets "Property" and "WriteBlockSize" events; consoleObserver gets "Console"
     * and "Progress".
     */
    List<ALoraObserver> modelObserver = new ArrayList<>();
    List<ALoraObserver> consoleObserver = new ArrayList<>();

    private String deviceName = null;
    private String version = null;
    /**
     * Lines wait here until a listener takes them; setConsoleText and getConsoleText share the
     * object lock so adds and removals never interleave.
     */
    private List<String> console = new ArrayList<>();
    private InputStream communicationsInputStream = null;
    private OutputStream communicationsOutputStream = null;
    private I2CSoftwareLibraryCommunicationsInterface communicationsI2C = null;

    /**
     * Each settings object is handed this half-built model; only fields declared above it are
     * already set, so e.g. usbPojo32Bit is still null while dfuPojo32Bit is constructed.
     */
    public PortSettingsPojo32bit dfuPojo32Bit = new PortSettingsPojo32bit(this);
    public UsbSettingsPojo32bit usbPojo32Bit = new UsbSettingsPojo32bit(this);
    public UdpSettingsPojo32bit udpPojo32Bit = new UdpSettingsPojo32bit(this);
    public UBootPoJo32bit ubootPojo32Bit = new UBootPoJo32bit(this);

    @Override
    public void injectInputStream(InputStream myInputStream) {
        communicationsInputStream = myInputStream;
    }

    @Override
    public InputStream getInputStream() {
        // Null, not an exception, signals that no stream was injected yet.
        if (communicationsInputStream == null) {
            System.err.println("InputStream is not Initialized");
            return null;
        }
        return communicationsInputStream;
    }

    @Override
    public void injectOutputStream(OutputStream myOutputStream) {
        communicationsOutputStream = myOutputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        if (communicationsOutputStream == null) {
            System.err.println("OutputStream is not Initialized");
            return null;
        }
        return communicationsOutputStream;
    }

    @Override
    public void injectI2CCommunicationInterface(I2CSoftwareLibraryCommunicationsInterface myI2CComms) {
        communicationsI2C = myI2CComms;
    }

    @Override
    public I2CSoftwareLibraryCommunicationsInterface getI2CCommunicationInterface() {
        if (communicationsI2C == null) {
            System.err.println("I2C Interface is not Initialized");
            return null;
        }
        return communicationsI2C;
    }

    @Override
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public String getDeviceName() {
        if (deviceName != null) {
            return deviceName;
        }
        System.err.println("Unnamed device");
        return null;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
        // Listeners are called before setVersion returns and can read the new version immediately.
        callObservers();
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public synchronized void setConsoleText(String text) {
        console.add(text);
        // Listeners run inside this synchronized method, so one that calls getConsoleText on the
        // same thread re-enters the lock, while other threads block until all listeners finish.
        callConsoleObservers();
    }

    public synchronized void setProgress(String text) {
        callProgressObservers();
    }

    @Override
    public synchronized String getConsoleText() {
        // Takes the head of the queue: after lines "x" and "y" are added, the first call returns
        // "x" and the second "y". A call on an empty queue throws NoSuchElementException from
        // next().
        Iterator<String> iterate = console.iterator();
        String element = iterate.next();
        iterate.remove();
        return element;
    }

    @Override
    public void callObservers() {
        for (ALoraObserver observer : modelObserver) {
            observer.handleEvent(this, "Property");
        }
    }

    public void callWriteBlockSizeObservers() {
        // Shares modelObserver with callObservers, so a property listener must tell events apart
        // by the string passed to handleEvent.
        for (ALoraObserver observer : modelObserver) {
            observer.handleEvent(this, "WriteBlockSize");
        }
    }

    @Override
    public void callConsoleObservers() {
        for (ALoraObserver observer : consoleObserver) {
            observer.handleEvent(this, "Console");
        }
    }

    public void callProgressObservers() {
        // Sent to the console list rather than modelObserver, so console listeners must handle
        // "Progress" as well as "Console".
        for (ALoraObserver observer : consoleObserver) {
            observer.handleEvent(this, "Progress");
        }
    }

    @Override
    public void addPropertyChangeListener(ALoraObserver listener) {
        modelObserver.add(listener);
    }

    @Override
    public void addConsolePropertyChangeListener(ALoraObserver listener) {
        consoleObserver.add(listener);
    }

}
