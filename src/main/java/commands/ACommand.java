package commands;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of the bootload commands: the device model they run on, their retry count and timeout, and
 * the time stamp put in front of each console line.
 */
public abstract class ACommand<T> implements ICommand<T>
{

    protected T device;

    int retryCount;

    int timeout;

    String timeStamp(String text)
    {
        return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + "  " + text;
    }

}
