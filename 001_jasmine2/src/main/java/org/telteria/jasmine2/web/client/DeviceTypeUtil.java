/*
 * Maps an OS architecture to a device type: Android, IPad and IPhone map one-to-one, and every
 * other value, Unknown included, counts as Computer.
 */
package org.telteria.jasmine2.web.client;

public class DeviceTypeUtil {
    public static DeviceType getDeviceType (Architecture arch) {
        switch (arch) {
            case Android:
                return DeviceType.Android;
            case IPad:
                return DeviceType.IPAD;
            case IPhone:
                return DeviceType.IPHONE;
            default:
                return DeviceType.Computer;
        }
    }
}
