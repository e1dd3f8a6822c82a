package unified.bootloader8bit;

import commands.ICommand;

import java.util.List;

import javafx.event.EventHandler;

/**
 * Runs a list of commands in order, off the JavaFX thread, and reports the end of the run.
 */
public interface IMVController
{

    public void execute(List<ICommand> commands);

    public void afterSuccess(EventHandler handler);

    public void afterFailure(EventHandler handler);

}
