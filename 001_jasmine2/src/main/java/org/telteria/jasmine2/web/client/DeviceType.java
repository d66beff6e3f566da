/*
 * Device classes a UserAgent reports, set directly by a parser or derived by DeviceTypeUtil.
 */
package org.telteria.jasmine2.web.client;

public enum DeviceType {
    Computer, Mobile, IPAD, IPHONE, Android, Unknown
}
