package observers;

import i2cBootloaderModel.BootloaderModel;

/**
 * Listener of the bootloader model shared by the commands of one bootload run.
 */
public abstract class ABootloaderObserver
{

    public abstract void handleEvent(BootloaderModel model, String whatChanged, String changed);

}
