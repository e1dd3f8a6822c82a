/*
 * Opens each settings dialog through a real UBoot or UBoot32 view with TestFX. Each test fills in
 * the fields, clicks Save, and checks the value stored in the device's pojo and the text of
 * #labelConfigStatus. A socat process, started once for the class and destroyed after it, links a
 * pty pair so the serial dialogs have a real port path to choose. Every change to the UI runs
 * inside robot.interact, on the FX thread.
 */
package settingsdialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;

import unified.bootloader32bit.UBoot32;
import unified.bootloader8bit.UBoot;

/**
 * Each settings dialog, opened from its view, stores the choice in its holder, closes, and the
 * view's configuration label shows it. The serial dialogs connect to one end of a socat pty pair.
 */
class SettingsDialogsTest
{

    private static final String PORT = "/tmp/dlgA";
    private static Process socat;
    private final FxRobot robot = new FxRobot();

    @BeforeAll
    static void startToolkitAndPty() throws Exception
    {
        FxToolkit.registerPrimaryStage();
        // socat must be on the PATH. Each "link=" makes a symlink to one end of the pair; the
        // dialogs use the /tmp/dlgA end.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + PORT, "pty,raw,echo=0,link=/tmp/dlgB").start();
        // This waits up to 50 × 100 ms = 5 s for the link to appear. If it never does, the loop
        // just ends and the serial tests fail later.
        for (int i = 0; i < 50 && !Files.exists(Path.of(PORT)); i++)
        {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stopPty()
    {
        socat.destroy();
    }

    @Test
    void uart8bit()
    {
        UBoot app = new UBoot();
        robot.interact(() ->
        {
            app.getViewer();
            // The 8-bit view opens its dialog when the configuration-changed state is set, where
            // the 32-bit tests fire #buttonSettingsConfig.
            app.device.ubootPojo.setConfigurationChangedState(true);
            // The view listed the ports jssc finds; the pty is not among them.
            app.device.dfuPojo.getComList().add(PORT);
        });
        saveSerial();
        assertEquals("Enabled", app.device.dfuPojo.getParity());
        // Only the port, baud, data and stop bits at the start of the label are checked; the
        // parity text after them is not.
        assertTrue(label(app.root).startsWith(PORT + " @19200 DB: 7 SB: 2 Parity: "), label(app.root));
    }

    @Test
    void uart32bit()
    {
        UBoot32 app = new UBoot32();
        robot.interact(() ->
        {
            app.getViewer();
            ((Button) app.root.lookup("#buttonSettingsConfig")).fire();
            app.device.dfuPojo32Bit.getComList().add(PORT);
        });
        saveSerial();
        assertEquals("Enabled", app.device.dfuPojo32Bit.getParity());
        assertTrue(label(app.root).startsWith(PORT + " @19200 DB: 7 SB: 2 Parity: "), label(app.root));
    }

    @Test
    void i2c()
    {
        UBoot app = new UBoot();
        robot.interact(() ->
        {
            app.getViewer();
            // The protocol is chosen before the dialog is opened, so the dialog that opens is the
            // one with the bit rate and address fields.
            combo(app.root, "#comboProtocol").getSelectionModel().select("I2C");
            app.device.ubootPojo.setConfigurationChangedState(true);
        });
        type("#textBitRate", "400");
        type("#textAddress", "0x30");
        save();
        assertEquals("0x30", app.device.i2cPojo.getDeviceAddress());
        // The whole label is compared, including "PID: None".
        assertEquals("Device w PID: None BitRate: 400(Kbits/s) @ Address: 0x30", label(app.root));
    }

    @Test
    void usb()
    {
        UBoot32 app = new UBoot32();
        robot.interact(() ->
        {
            app.getViewer();
            combo(app.root, "#comboProtocol").getSelectionModel().select("USB");
            ((Button) app.root.lookup("#buttonSettingsConfig")).fire();
        });
        save();
        // No HID device here: the held "None" is saved, and opening it fails quietly.
        assertEquals("None", app.device.usbPojo32Bit.getUsbDevice());
        assertTrue(app.device.usbPojo32Bit.getConfigured().get());
    }

    @Test
    void udp()
    {
        UBoot32 app = new UBoot32();
        robot.interact(() ->
        {
            app.getViewer();
            combo(app.root, "#comboProtocol").getSelectionModel().select("UDP");
            ((Button) app.root.lookup("#buttonSettingsConfig")).fire();
        });
        type("#textIpAddress", "127.0.0.1");
        type("#textIpPort", "50123");
        save();
        assertEquals("50123", app.device.udpPojo32Bit.getIpPort());
        assertEquals("IP Address: 127.0.0.1     Port: 50123", label(app.root));
    }

    private void saveSerial()
    {
        robot.interact(() ->
        {
            // The dialog is reached through the Save button's parent because it lives in its own
            // window, outside app.root.
            Parent dialog = robot.lookup("#buttonSave").queryButton().getParent();
            combo(dialog, "#comboPort").getSelectionModel().select(PORT);
            combo(dialog, "#comboBaudRate").getSelectionModel().select("19200");
            combo(dialog, "#comboDataBits").getSelectionModel().select("7");
            combo(dialog, "#comboStopBits").getSelectionModel().select("2");
            combo(dialog, "#comboParity").getSelectionModel().select("Enabled");
        });
        save();
    }

    private void type(String id, String text)
    {
        robot.interact(() -> robot.lookup(id).queryTextInputControl().setText(text));
    }

    // Clicks Save and checks that the dialog closed
    private void save()
    {
        robot.clickOn("#buttonSave");
        // queryAll finds no node with that id in any window once the dialog has closed.
        assertTrue(robot.lookup("#buttonSave").queryAll().isEmpty(), "dialog still open");
    }

    @SuppressWarnings("unchecked")
    private static ComboBox<String> combo(Parent root, String id)
    {
        // The cast is unchecked because lookup returns a plain Node; the ids used here belong to
        // string combo boxes.
        return (ComboBox<String>) root.lookup(id);
    }

    private static String label(Parent view)
    {
        return ((Label) view.lookup("#labelConfigStatus")).getText();
    }
}
