/*
 * Holds one serial port setup for the 32-bit bootloader, next to the UBootModel32bit given at
 * construction: the port, baud rate, data bits, stop bits and parity as text, a list of detected
 * port names, a separate boolean parity flag and an observable configured flag. Every accessor is
 * synchronized on the instance, so values written on one thread are seen by reads on another.
 * Until a setter replaces them, the values are port "None", 9600 baud, 8 data bits, 1 stop bit,
 * parity "Disabled" and a false boolean parity.
 */
package portSettings.model;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import unified.bootloader.model32bit.UBootModel32bit;

public class PortSettingsPojo32bit
{

    UBootModel32bit model;

    public PortSettingsPojo32bit(UBootModel32bit model)
    {
        this.model = model;
    }

    // Internal hidden variables
    private String                                comPorts    = "None";
    private String                                stopBits    = "1";
    private String                                dataBits    = "8";
    private String                                parity      = "Disabled";
    private String                                baudRate    = "9600";
    private ObservableList<String>                comList     = FXCollections.observableArrayList();
    /**
     * Kept apart from the parity string: setParity leaves it unchanged and setBoolParity leaves
     * the string unchanged, so callers that use both must keep them in step.
     */
    private boolean                               boolParity  =false;   
    private final SimpleBooleanProperty           Configured          = new SimpleBooleanProperty(false);
    
    // Synchronized methods that are used to get or set cominication port settings
    public synchronized void setComPort(String comPort)
    {
        comPorts = comPort;
    }

    public synchronized String getComPort()
    {
        return comPorts;
    }

    public synchronized void setBaudRate(String baudRate)
    {
        this.baudRate = baudRate;
    }
    
    public synchronized String getBaudRate()
    {
        return baudRate;
    }
    
    public synchronized void setDataBits(String dataBits)
    {
        this.dataBits = dataBits;
        
        // Besides storing the value, the setter prints it to standard output.
        System.out.println(dataBits);
    }
    
    public synchronized String getDataBits()
    {
        return dataBits;
    }
    
    public synchronized void setStopBits(String stopBits)
    {
        this.stopBits = stopBits;                
    }
    
    public synchronized String getStopBits()
    {
        return stopBits;
    }

    public synchronized void setParity(String parity)
    {
        this.parity = parity;
    }
    
    public synchronized String getParity()
    {
        return parity;
    }
    
       public synchronized void setBoolParity(boolean state)
    {
        boolParity = state;
    }
    
    public synchronized boolean getBoolParity()
    {
        return boolParity;
    }
    
    //Getters & setters for state of configured
    public synchronized void setConfigured(boolean state){
        Configured.setValue(state);
    }
    
    public synchronized SimpleBooleanProperty getConfigured(){
        // Returns the property itself rather than its value, so callers can listen for
        // setConfigured changes.
        return Configured;
    }
    
    public synchronized UBootModel32bit getModel()
    {
        return model;
    }
    
    //Set the list of connected com ports
    public synchronized void setComList(ObservableList<String> passedList){
        // Keeps the caller's list reference, so later changes the caller makes to that list show
        // through getComList.
        comList = passedList;
    }
        
    public synchronized ObservableList<String> getComList(){
        return comList;
    }
}
