/*
 * Implements the device model with plain fields and two observer lists. setVersion fires the
 * property list with "Property". setConsoleText queues a line and fires the console list with
 * "Console", and listeners then pull lines with getConsoleText in arrival order. Port, I2C and
 * bootloader settings objects are built from this instance during construction. Getters for unset
 * links log to standard error and return null, and every notification runs synchronously on the
 * caller's thread.
 */
package unified.bootloader.model;

import I2CSettings.model.I2CSettingsPojo;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import observers.ALoraObserver;

import portSettings.model.PortSettingsPojo;

public class UBootModel implements IDeviceModel {

    public boolean updateValueFlag = true;

    /**
     * Property listeners receive "Property" and "WriteBlockSize"; consoleObserver receives
     * "Console" and "Progress" instead.
     */
    List<ALoraObserver> modelObserver = new ArrayList<>();
    List<ALoraObserver> consoleObserver = new ArrayList<>();

    private String deviceName = null;
    private String version = null;
    /**
     * FIFO queue of console lines: setConsoleText appends and getConsoleText removes from the
     * front, both under the object lock.
     */
    private List<String> console = new ArrayList<>();
    private InputStream communicationsInputStream = null;
    private OutputStream communicationsOutputStream = null;
    private I2CSoftwareLibraryCommunicationsInterface communicationsI2C = null;

    /**
     * These objects receive this model while it is still being built; the lists declared above
     * already exist because field initializers run in textual order, but later fields (e.g.
     * i2cPojo while dfuPojo is constructed) are still null.
     */
    public PortSettingsPojo dfuPojo = new PortSettingsPojo(this);
    public I2CSettingsPojo i2cPojo = new I2CSettingsPojo(this);
    public UBootPoJo ubootPojo = new UBootPoJo(this);

    @Override
    public void injectInputStream(InputStream myInputStream) {
        communicationsInputStream = myInputStream;
    }

    @Override
    public InputStream getInputStream() {
        // Returns null rather than throwing when nothing was injected, so callers must check for
        // null.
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
        // Observers run synchronously, so getVersion already returns the new value inside
        // handleEvent.
        callObservers();
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public synchronized void setConsoleText(String text) {
        console.add(text);
        // Observers run while the lock is held: a console observer calling getConsoleText on the
        // same thread re-enters without blocking, while other threads wait until every observer
        // returns.
        callConsoleObservers();
    }

    public synchronized void setProgress(String text) {
        callProgressObservers();
    }

    @Override
    public synchronized String getConsoleText() {
        // Removes and returns the oldest line; e.g. after setConsoleText("a") then
        // setConsoleText("b"), two calls return "a" then "b". On an empty queue iterate.next()
        // throws NoSuchElementException, so take one line per "Console" event.
        Iterator<String> iterate = console.iterator();
        String element = iterate.next();
        iterate.remove();
        return element;
    }

    @Override
    public void addPropertyChangeListener(ALoraObserver listener) {
        modelObserver.add(listener);
    }

    @Override
    public void addConsolePropertyChangeListener(ALoraObserver listener) {
        consoleObserver.add(listener);
    }

    @Override
    public void callObservers() {
        for (ALoraObserver observer : modelObserver) {
            observer.handleEvent(this, "Property");
        }
    }

    public void callWriteBlockSizeObservers() {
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
        for (ALoraObserver observer : consoleObserver) {
            observer.handleEvent(this, "Progress");
        }
    }

}
