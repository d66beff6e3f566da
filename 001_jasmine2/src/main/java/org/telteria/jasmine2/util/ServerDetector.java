package org.telteria.jasmine2.util;

/**
 * Tells which servlet container the application runs in.
 */
public class ServerDetector {
    public static boolean isWebSphere () {
        try {
            // Whether this class can be found is all that decides the answer.
            Class.forName ("com.ibm.websphere.product.VersionInfo");
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }
}
