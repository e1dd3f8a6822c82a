package i2cBootloaderModel;

/**
 * The device families the bootloader serves.
 */
public enum DeviceArchitecture
{
    PIC16, PIC18, PIC32
}
