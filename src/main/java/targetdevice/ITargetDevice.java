package targetdevice;

import com.microchip.scf.CommunicationsInterface;

import javafx.scene.Parent;

import unified.bootloader8bit.IMVController;

/**
 * A target device: its model, its view and the links and controller handed to it.
 */
public interface ITargetDevice<T>
{

    public void setDeviceName(String deviceName);

    public Parent getViewer();

    public void injectController(IMVController mvcController);

    public void injectModelCommunicationsController(CommunicationsInterface passedInterface);

    public void injectModelCommunicationInterface(CommunicationsInterface passedInterface);

    public T getModel();

}
