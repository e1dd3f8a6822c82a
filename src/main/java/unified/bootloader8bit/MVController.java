package unified.bootloader8bit;

import commands.ICommand;

import java.util.List;

import javafx.concurrent.Task;
import javafx.event.EventHandler;

/**
 * Runs the commands in order on a background task. The first command that throws ends the run as a
 * failure; the handlers are called on the JavaFX thread.
 */
public class MVController implements IMVController
{

    private EventHandler successHandler = null;
    private EventHandler failureHandler = null;

    @Override
    public void execute(List<ICommand> commands)
    {
        Task<Void> task = new Task<Void>()
        {
            @Override
            protected Void call() throws Exception
            {
                for (ICommand command : commands)
                {
                    command.execute();
                }
                return null;
            }
        };
        task.setOnSucceeded(successHandler);
        task.setOnFailed(failureHandler);
        task.exceptionProperty().addListener((observable, oldValue, newValue) ->
                System.err.println("Command failed: " + newValue.getMessage()));
        Thread thread = new Thread(task, "bootload");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void afterSuccess(EventHandler handler)
    {
        successHandler = handler;
    }

    @Override
    public void afterFailure(EventHandler handler)
    {
        failureHandler = handler;
    }

}
