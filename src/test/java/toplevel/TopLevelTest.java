/*
 * Starts TopLevel once through FxToolkit and drives its main window in the fixed order of @Order.
 * The order runs from the initial menus and the architecture swap, through the 8-bit view's
 * defaults, validation, options and protocol menus and its console, to the 32-bit view's protocol
 * menus and its console. Later tests depend on what earlier ones leave selected; for example, the
 * console tests open the console of whichever view is attached at that moment. Helpers find menu
 * items by id across the menu bar and read private fields through reflection.
 */
package toplevel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;

import java.lang.reflect.Field;
import java.util.Properties;

import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import unified.bootloader.model.UBootModel;
import unified.bootloader.model.UBootPoJo;
import unified.bootloader.model32bit.UBootModel32bit;
import unified.bootloader32bit.UBoot32;
import unified.bootloader8bit.UBoot;

import valvinix.Console32bit;

/**
 * The main window, the two device views and their console windows, driven through one TopLevel as
 * the program starts it. Console and Console32bit bind to the first view that asks and TopLevel.stop()
 * ends the JVM, so one window serves every test, in order, and is never cleaned up.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TopLevelTest extends FxRobot
{

    static Stage stage;

    @BeforeAll
    static void startMainWindow() throws Exception
    {
        // setupApplication starts TopLevel on this registered stage, which is why its title and
        // icons can be checked on it.
        stage = FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(TopLevel::new);
    }

    @Test
    @Order(1)
    void mainWindowKeepsSettingsDisabledUntilAnArchitectureSwapsItsView() throws Exception
    {
        Properties version = new Properties();
        version.load(TopLevel.class.getResourceAsStream("/version.properties"));
        // The version must begin with three dot-separated numbers; anything may follow.
        assertTrue(version.getProperty("project.version").matches("\\d+\\.\\d+\\.\\d+.*"));
        assertEquals("Unified Bootloader Application " + version.getProperty("project.version"), stage.getTitle());
        assertFalse(stage.getIcons().isEmpty());
        for (String id : new String[] {"menuSerial", "menuUDP", "menuUSB", "menuI2C"})
        {
            // Before any architecture is chosen, all four protocol menu items are disabled.
            assertTrue(item(id).isDisable(), id);
        }

        // No architecture yet: Tools > Console has no view to open a console for.
        interact(item("menuConsole")::fire);

        // #attachingPane holds the current device view. Each choice of architecture replaces it,
        // so the pane keeps exactly one child.
        Pane pane = lookup("#attachingPane").query();
        choose("#deviceArchitectureOptions", "8-bit");
        assertEquals(1, pane.getChildren().size());
        // #eepromOffset exists only in the 8-bit view and #buttonProgramDevice only in the 32-bit
        // view, which tells the two views apart.
        assertNotNull(pane.getChildren().get(0).lookup("#eepromOffset"));
        choose("#deviceArchitectureOptions", "32-bit");
        assertEquals(1, pane.getChildren().size());
        assertNotNull(pane.getChildren().get(0).lookup("#buttonProgramDevice"));
        // The 32-bit view starts on UART, which enables the Serial item.
        assertFalse(item("menuSerial").isDisable());
    }

    @Test
    @Order(2)
    void eightBitViewStoresFamilyDefaultsValidHexAndOptions() throws Exception
    {
        choose("#deviceArchitectureOptions", "8-bit");
        // Switching back builds the 8-bit view again, so the pojo is read from the controller's
        // current 8-bit device.
        UBootPoJo pojo = controller().dev.getModel().ubootPojo;
        String[] ids = {"#programMemorySize", "#bootloaderOffset", "#eepromOffset", "#eepromMemorySize",
            "#configOffset", "#configMemorySize"};

        choose("#deviceList", "PIC18");
        assertArrayEquals(new String[] {"0x4000", "0x300", "0xF00000", "0x100", "0x300000", "0x0E"}, texts(ids));
        // The text field shows "0x0E" while the pojo stores "0xE", so the configuration size is
        // stored in a normalised form.
        assertArrayEquals(new String[] {"0x4000", "0x300", "0xF00000", "0x100", "0x300000", "0xE"}, sizes(pojo));
        choose("#deviceList", "PIC16");
        assertArrayEquals(new String[] {"0x4000", "0x600", "0x1E000", "0x40", "0x10000", "0x0E"}, texts(ids));
        assertArrayEquals(new String[] {"0x4000", "0x600", "0x1E000", "0x40", "0x10000", "0xE"}, sizes(pojo));

        TextField offset = lookup("#bootloaderOffset").query();
        interact(() -> offset.setText("0x800"));
        assertEquals("0x800", pojo.getBootloaderOffset());
        assertTrue(offset.getStyle().contains("blue"));
        // An invalid value turns the field red and leaves the pojo at the last valid value, 0x800;
        // the empty text and the comma are both rejected.
        for (String invalid : new String[] {"0xZZ", "", "0x3,00"})
        {
            interact(() -> offset.setText(invalid));
            assertEquals("0x800", pojo.getBootloaderOffset(), invalid);
            assertTrue(offset.getStyle().contains("red"), invalid);
        }

        // Each click toggles its option between "Enabled" and "Disabled", so two rounds of clicks
        // end where they began.
        clickOn("Program EEDATA");
        clickOn("Program Configuration Words");
        assertEquals("Enabled", pojo.getProgramEEData());
        assertEquals("Enabled", pojo.getProgramConfigurationWords());
        clickOn("Program EEDATA");
        clickOn("Program Configuration Words");
        assertEquals("Disabled", pojo.getProgramEEData());
        assertEquals("Disabled", pojo.getProgramConfigurationWords());

        choose("#comboProtocol", "I2C");
        assertEquals("I2C", pojo.getProtocolType());
        assertFalse(item("menuI2C").isDisable());
        assertTrue(item("menuSerial").isDisable());
        choose("#comboProtocol", "UART");
        assertFalse(item("menuSerial").isDisable());
        assertTrue(item("menuI2C").isDisable());

        // No hex file has been chosen yet, so Program must raise the alert.
        assertProgramWithoutHexFileFails("Program");
    }

    /**
     * The console windows show the model of the first view that asked for them, which other test
     * classes may have built: the lines go to that model.
     */
    @Test
    @Order(3)
    void eightBitConsoleShowsEachConsoleLine() throws Exception
    {
        // getConsole(null) returns the console that already exists, and its private application
        // field gives the model whose lines it shows.
        UBootModel model = ((UBoot) field(Console.getConsole(null), "application")).device;
        assertConsoleShowsLines(field(Console.getConsole(null), "dialogStage"), () ->
        {
            // A "Progress" event queues no line: the console must not take one for it.
            model.setProgress("");
            model.setConsoleText("first");
            model.setConsoleText("second");
        });
    }

    @Test
    @Order(4)
    void thirtyTwoBitViewSwitchesProtocolAndMenu() throws Exception
    {
        choose("#deviceArchitectureOptions", "32-bit");
        // A freshly attached 32-bit view shows UART and "Not Configured".
        assertEquals("Communication Method: UART", lookup("#labelStatusResult").queryLabeled().getText());
        assertEquals("Not Configured", lookup("#labelConfigStatus").queryLabeled().getText());
        String[][] protocolAndItem = {{"UDP", "menuUDP"}, {"USB", "menuUSB"}, {"UART", "menuSerial"}};
        for (String[] pair : protocolAndItem)
        {
            choose("#comboProtocol", pair[0]);
            assertEquals(pair[0], controller().dev32.getModel().ubootPojo32Bit.getProtocolType());
            for (String id : new String[] {"menuSerial", "menuUDP", "menuUSB", "menuI2C"})
            {
                // Only the item that matches the chosen protocol is enabled; menuI2C stays
                // disabled throughout, since no 32-bit protocol maps to it.
                assertEquals(!id.equals(pair[1]), item(id).isDisable(), pair[0] + " " + id);
            }
        }

        assertProgramWithoutHexFileFails("Program Device");
    }

    @Test
    @Order(5)
    void thirtyTwoBitConsoleShowsEachConsoleLine() throws Exception
    {
        UBootModel32bit model = ((UBoot32) field(Console32bit.getConsole(null), "application")).device;
        assertConsoleShowsLines(field(Console32bit.getConsole(null), "dialogStage"), () ->
        {
            model.setProgress("");
            model.setConsoleText("first");
            model.setConsoleText("second");
        });
    }

    /**
     * Opens the console of the selected view from Tools > Console, queues lines on the model off
     * the FX thread, as a command does, and closes the window again.
     */
    private void assertConsoleShowsLines(Stage window, Runnable queueLines)
    {
        // Tools > Console shows the console window of the view attached at the moment.
        interact(item("menuConsole")::fire);
        try
        {
            assertTrue(window.isShowing());
            // The lines are queued from the test thread, and waitForFxEvents lets the FX thread
            // apply them before the text is read.
            queueLines.run();
            WaitForAsyncUtils.waitForFxEvents();
            // The console scene's root is the TextArea itself.
            String shown = ((TextArea) window.getScene().getRoot()).getText();
            // endsWith allows for lines already present from earlier use of the same console.
            assertTrue(shown.endsWith("first\nsecond\n"), shown);
        }
        finally
        {
            // Hiding the window in finally keeps a failed check from leaving it open; the stage
            // itself is kept, since the console is reused.
            interact(window::hide);
        }
    }

    private void assertProgramWithoutHexFileFails(String button)
    {
        clickOn(button);
        // The alert is found by its .dialog-pane style class.
        DialogPane alert = lookup(".dialog-pane").query();
        assertTrue(alert.getContentText().startsWith("HEX file not selected."));
        // Closing the alert returns input to the main window for the next steps.
        clickOn(alert.lookupButton(ButtonType.OK));
    }

    private void choose(String combo, String value)
    {
        ComboBox<String> box = lookup(combo).query();
        interact(() -> box.getSelectionModel().select(value));
    }

    /** The main window's controller, held by the handler FXMLLoader put on each menu item. */
    private TopLevelFXMLController controller() throws ReflectiveOperationException
    {
        // This depends on the private "handler" field of the action handler and on that handler's
        // "controller" field.
        return field(field(item("menuAbout").getOnAction(), "handler"), "controller");
    }

    private MenuItem item(String id)
    {
        MenuBar bar = lookup(".menu-bar").query();
        // The search covers every top-level menu's items, not nested submenus; orElseThrow fails
        // the test for an unknown id.
        return bar.getMenus().stream().flatMap(menu -> menu.getItems().stream())
            .filter(item -> id.equals(item.getId())).findFirst().orElseThrow();
    }

    private String[] texts(String[] ids)
    {
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
        {
            texts[i] = lookup(ids[i]).queryTextInputControl().getText();
        }
        return texts;
    }

    private static String[] sizes(UBootPoJo pojo)
    {
        // The values are in the same order as the ids in the 8-bit test, so both arrays compare
        // against one expected list.
        return new String[] {pojo.getProgramMemorySize(), pojo.getBootloaderOffset(),
            pojo.getByteAlignedeepromMemoryOffset(), pojo.getSetbyteAlignedeepromSize(),
            pojo.getByteAlignedConfigMemoryOffset(), pojo.getSetbyteAlignedConfigSize()};
    }

    /** Console, Console32bit and FXMLLoader's handlers keep what the tests need in private fields. */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws ReflectiveOperationException
    {
        // getDeclaredField looks only at the owner's own class, not its superclasses, and
        // setAccessible is needed because the fields are private.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

}
