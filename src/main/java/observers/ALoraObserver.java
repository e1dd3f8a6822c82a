package observers;

/**
 * Listener of a device model. whatChanged names the event, such as "Property", "Console",
 * "Progress" or "WriteBlockSize".
 */
public abstract class ALoraObserver<T>
{

    public abstract void handleEvent(T value, String whatChanged);

}
