package org.telteria.jasmine2.web.controls.chart;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters a chart's data provider and data format work with, each a String or a String[].
 */
public class ChartContext {
    private final Map<String, Object> parameters = new HashMap<String, Object> ();

    public void addParameter (String name, String value) {
        parameters.put (name, value);
    }

    /**
     * Both overloads write one map, so a name holds a single value or an array, whichever was
     * added last.
     */
    public void addParameter (String name, String[] values) {
        parameters.put (name, values);
    }

    /**
     * A String, a String[] or null.
     */
    public Object getParameter (String name) {
        return parameters.get (name);
    }
}
