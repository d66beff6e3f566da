package org.telteria.jasmine2.web.controls.chart;

/**
 * A chart's data could not be computed.
 */
public class ChartException extends Exception {
    public ChartException (String message) {
        super (message);
    }

    /**
     * Wrapping a cause makes the message the cause's toString.
     */
    public ChartException (Throwable cause) {
        super (cause);
    }
}
