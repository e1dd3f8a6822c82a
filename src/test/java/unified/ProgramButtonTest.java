/*
 * Drives the Program buttons of the 8-bit and 32-bit bootloader views on the JavaFX thread through
 * TestFX. The two failure tests inject a recording controller, pick each protocol whose link
 * cannot open, press Program, and expect "Device Creation Failed" with nothing executed. The UDP
 * test serves a BootloaderDeviceStandIn on a loopback socket from a daemon thread, programs two
 * hex files in turn into one view, and waits for each reset and success status. It then reads back
 * the byte the second file wrote.
 */
package unified;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import commands.ICommand;

import device.BootloaderDeviceStandIn;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import unified.bootloader32bit.UBoot32;
import unified.bootloader8bit.MVController;
import unified.bootloader8bit.UBoot;

/**
 * The Program buttons of both views, as the program joins them: a link that does not open runs
 * nothing, and one device is programmed twice in a row.
 */
class ProgramButtonTest
{

    private final FxRobot robot = new FxRobot();
    /**
     * Filled only by the recorder's execute; JUnit gives each test a new instance, so it starts
     * empty.
     */
    private final List<ICommand> ran = new ArrayList<>();

    @TempDir
    Path folder;

    @BeforeAll
    static void startToolkit() throws Exception
    {
        // Starts the FX toolkit once, which every robot.interact call here needs.
        FxToolkit.registerPrimaryStage();
    }

    /** The controller the view holds until a link opens: it records what it is given to run. */
    private MVController recorder()
    {
        return new MVController()
        {
            @Override
            public void execute(List<ICommand> commands)
            {
                // Records instead of running, so an empty list shows the button stopped before
                // reaching execute.
                ran.addAll(commands);
            }
        };
    }

    @Test
    void eightBitLinkThatDoesNotOpenRunsNothing()
    {
        UBoot app = new UBoot();
        app.injectController(recorder());
        app.device.ubootPojo.setFileName("app.hex");
        // Builds the view on the FX thread before the loop looks into app.root.
        robot.interact(app::getViewer);
        // No port "None" and no USB-I2C bridge here; I2C was never configured.
        for (String protocol : new String[] {"UART", "I2C"})
        {
            robot.interact(() ->
            {
                combo(app.root).getSelectionModel().select(protocol);
                ((Button) app.root.lookup(".button")).fire();
            });
            // The protocol is the assertion message, so a failure names the protocol that went
            // wrong.
            assertEquals("Device Creation Failed", status(app.root), protocol);
        }
        assertTrue(ran.isEmpty());
    }

    @Test
    void thirtyTwoBitLinkThatDoesNotOpenRunsNothing()
    {
        UBoot32 app = new UBoot32();
        app.injectController(recorder());
        app.device.ubootPojo32Bit.setFileName("app.hex");
        robot.interact(app::getViewer);
        for (String protocol : new String[] {"UART", "USB"})
        {
            robot.interact(() ->
            {
                combo(app.root).getSelectionModel().select(protocol);
                ((Button) app.root.lookup("#buttonProgramDevice")).fire();
            });
            assertEquals("Device Creation Failed", status(app.root), protocol);
        }
        assertTrue(ran.isEmpty());
    }

    @Test
    void thirtyTwoBitProgramsTheSameDeviceTwiceOverUdp() throws Exception
    {
        BootloaderDeviceStandIn device = new BootloaderDeviceStandIn("PIC32");
        // Port 0 takes a free port on loopback; closing the socket at the end of the try ends
        // serveUdp's loop.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1")))
        {
            Thread server = new Thread(() -> device.serveUdp(socket));
            // Daemon, so a thread blocked in receive cannot keep the JVM alive.
            server.setDaemon(true);
            server.start();
            UBoot32 app = new UBoot32();
            app.device.udpPojo32Bit.setIpAddress("127.0.0.1");
            app.device.udpPojo32Bit.setIpPort(Integer.toString(socket.getLocalPort()));
            robot.interact(() -> combo(app.getViewer()).getSelectionModel().select("UDP"));
            // Four bytes at 0x9D000000, first 0x01.. then 0x11..
            String[] data = {"0400000001020304F2", "0400000011121314B2"};
            for (int run = 1; run <= 2; run++)
            {
                // The first line sets the upper address to 0x9D00. Its checksum is 0x100 -
                // (02+04+9D = 0xA3) = 0x5D. Likewise the data checksums are 0x100 - 0x0E = 0xF2
                // and 0x100 - 0x4E = 0xB2.
                Path hex = Files.writeString(folder.resolve(run + ".hex"), ":020000049D005D\n:" + data[run - 1] + "\n:00000001FF\n");
                app.device.ubootPojo32Bit.setFileName(hex.toString());
                robot.interact(() -> ((Button) app.root.lookup("#buttonProgramDevice")).fire());
                // Copied into a final local for the lambda. The reset count grows by one per run,
                // so waiting for it to equal run ties the wait to this run, because the status
                // text is the same both times.
                int resets = run;
                WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS,
                        () -> device.log().stream().filter("reset"::equals).count() == resets);
                WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS,
                        () -> status(app.root).equals("Disconnected after Programming was Successful."));
            }
            // Reading 0x11 rather than 0x01 shows the second run overwrote the first at the same
            // address.
            assertEquals(0x11, device.read(0x9D000000L));
        }
    }

    @SuppressWarnings("unchecked")
    private static ComboBox<String> combo(Parent view)
    {
        return (ComboBox<String>) view.lookup("#comboProtocol");
    }

    private static String status(Parent view)
    {
        return ((Label) view.lookup("#labelStatusResult")).getText();
    }

}
