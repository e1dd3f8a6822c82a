package com.microchip.scf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A link to a device (serial port, USB HID device, UDP peer). The streams are valid between
 * connect and disconnect.
 */
public interface CommunicationsInterface
{

    public InputStream getInputStream() throws IOException;

    public OutputStream getOutputStream() throws IOException;

    /**
     * @return the names of the devices this link can reach now, for setDeviceName
     */
    public String[] getAttachedDevices() throws IOException;

    public void setDeviceName(String deviceName);

    public void connect() throws IOException;

    public void disconnect() throws IOException;

}
