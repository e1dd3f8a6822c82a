/*
 * Wraps a 32-bit bootloader model as a target device. It owns one UBootModel32bit, builds its
 * JavaFX view lazily from an FXML form on the first getViewer call, and copies the input and
 * output streams of a communications interface into the model. The form's controller is
 * constructed with this object.
 */
package unified.bootloader32bit;

import com.microchip.scf.CommunicationsInterface;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

import targetdevice.ITargetDevice;

import unified.bootloader.model32bit.UBootModel32bit;
import unified.bootloader8bit.IMVController;

public class UBoot32 implements ITargetDevice<UBootModel32bit> {

    public UBootModel32bit device = new UBootModel32bit();

    protected IMVController mvcController = null;
    public CommunicationsInterface commsInterface = null;

    public Parent root = null;
    Map<String, CommunicationsInterface> startupConnectedDeviceMap = new HashMap<>();

    /**
     * On IOException the error is logged and the field is set to null, so the next getViewer call
     * tries loading again.
     */
    public void start() {
        Parent root = null;
        try {
            root = loadFxmlMainForm("UBootFXML32bit.fxml");
        } catch (IOException ex) {

            Logger.getLogger(UBoot32.class.getName()).log(Level.SEVERE, null, ex);
        }
        this.root = root;
    }

    private Parent loadFxmlMainForm(String file) throws IOException {
        // The controller must be set before load, since FXMLLoader binds the form's fields and
        // handlers to it while loading; the file name resolves relative to this class's package.
        UBootFXML32bitController form = new UBootFXML32bitController(this);
        URL location = getClass().getResource(file);
        FXMLLoader loader = new FXMLLoader(location);
        loader.setController(form);
        return loader.load();
    }

    @Override
    public void setDeviceName(String deviceName) {
        device.setDeviceName(deviceName);
    }

    @Override
    public Parent getViewer() {
        if (root == null) {
            start();
        }
        return root;
    }

    @Override
    public void injectModelCommunicationsController(CommunicationsInterface passedInterface) {
        try {
            // Both streams are fetched in one try: if getOutputStream throws, the model keeps the
            // new input stream beside its previous output stream.
            device.injectInputStream(passedInterface.getInputStream());
            device.injectOutputStream(passedInterface.getOutputStream());
        } catch (IOException ex) {
            Logger.getLogger(UBoot32.class.getName()).log(Level.SEVERE, "Should be Caught Elsewhere", ex);
        }
    }

    @Override
    public UBootModel32bit getModel() {
        return device;
    }

    @Override
    public void injectController(IMVController mvcController) {
        this.mvcController = mvcController;
    }

    @Override
    public void injectModelCommunicationInterface(CommunicationsInterface passedInterface) {
        // Same wiring as injectModelCommunicationsController; an IOException is logged and not
        // rethrown, so the caller sees no failure.
        try {
            device.injectInputStream(passedInterface.getInputStream());
            device.injectOutputStream(passedInterface.getOutputStream());
        } catch (IOException ex) {
            Logger.getLogger(UBoot32.class.getName()).log(Level.SEVERE, "Should be Caught Elsewhere", ex);
        }
    }

}
