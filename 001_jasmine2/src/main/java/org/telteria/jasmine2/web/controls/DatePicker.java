/*
 * Holds a Date together with its formatted text in a readonly input, keeping the two in step.
 * setDate formats the date into text, and setText parses text into a date. Both use the custom
 * pattern when one is set, and otherwise the timestamp or date-only default depending on showTime.
 * Data binding feeds the date through setDate, and a postback feeds the posted string through
 * setText. onPrerender then writes the text as the input's value and adds startup statements that
 * install the client calendar on the input.
 */
package org.telteria.jasmine2.web.controls;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.engine.IPostbackHandler;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.util.StringConverter;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.peony.DataBinder;
import org.telteria.util.NameValueCollection;

public class DatePicker extends WebControl implements IPostbackHandler {
    private Date date;
    private String text;
    /**
     * When non-empty, this pattern overrides both defaults for formatting and parsing.
     */
    private String pattern;
    private boolean showTime = false;

    private static final String DEFAULT_DATE_PATTERN      = "yyyy-MM-dd";
    private static final String DEFAULT_TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final Logger     logger = Logger.getLogger (DatePicker.class);

    public DatePicker () {
        htmlTagName = "input";
        attrs.setProperty ("readonly", "readonly");
    }

    public Date getDate () {
        return date;
    }

    /**
     * A null date sets text to "". Otherwise the text is reformatted with the current pattern
     * choice, so a later setShowTime call does not reformat it.
     */
    public void setDate (Date date) {
        this.date = date;
        if (date == null) {
            text = "";
        } else {
            SimpleDateFormat format = new SimpleDateFormat (!StringConverter.isEmpty (pattern) ? pattern :
                    (showTime ? DEFAULT_TIMESTAMP_PATTERN : DEFAULT_DATE_PATTERN));
            text = format.format (date);
        }
    }

    public boolean isShowTime () {
        return showTime;
    }

    public void setShowTime (boolean showTime) {
        this.showTime = showTime;
    }

    public String getText () {
        return text;
    }

    /**
     * An empty input is ignored, leaving the previous date and text in place. If parsing fails
     * without showTime, an IllegalArgumentException is thrown. With showTime, the text is retried
     * with " 00:00:00" appended under the default timestamp pattern, so a date-only entry becomes
     * midnight.
     */
    public void setText (String text) {
        if (StringConverter.isEmpty (text)) return;
        DateFormat current;

        if (!StringConverter.isEmpty (pattern)) {
            current = new SimpleDateFormat (pattern);
        } else if (showTime) {
            current = new SimpleDateFormat (DEFAULT_TIMESTAMP_PATTERN);
        } else {
            current = new SimpleDateFormat (DEFAULT_DATE_PATTERN);
        }

        try {
            date = current.parse (text);
        } catch (ParseException e) {
            logger.warn (e.getMessage (), e);
            if (!showTime) {
                throw new IllegalArgumentException (text + " can't parse in pattern: " + current.toString ());
            } else {
                text = text + " 00:00:00";
                try {
                    date = new SimpleDateFormat (DEFAULT_TIMESTAMP_PATTERN).parse (text);
                } catch (ParseException e1) {
                    logger.warn (e1.getMessage (), e1);
                    throw new IllegalArgumentException (text + " can't parse in pattern: 'yyyy-MM-dd HH:mm:ss'");
                }
            }
        }
        // The stored text is the input string as parsed, including any appended time, rather than
        // a reformatting of the parsed date.
        this.text = text;
    }

    public String getPattern () {
        return pattern;
    }

    public void setPattern (String pattern) {
        this.pattern = pattern;
        // An existing date is reformatted with the new pattern. A null pattern leaves the current
        // text as it is.
        if (pattern != null && date != null) setDate (date);
    }

    public void init () {
        super.init ();
        page.registerClientScriptBlock (InternalJS.class, "org/telteria/jasmine2/resource/scripts/util.js");
        page.registerClientScriptBlock (InternalJS.class, "org/telteria/jasmine2/resource/scripts/Calendar2.js");
        page.registerStyleFile (InternalJS.class, "org/telteria/jasmine2/resource/css/calendar.css");
    }

    /**
     * Binds only when both dataSource and valueField are set. A non-null bound value must be a
     * Date, or the cast throws ClassCastException.
     */
    public void onDataBind (Object sender) throws EventException {
        super.onDataBind (sender);
        if (dataSource != null && valueField != null) {
            Object value = DataBinder.eval (dataSource, valueField);
            if (value != null) {
                setDate ((Date) value);
            } else {
                setDate (null);
            }
        }
    }

    public void postbackData (NameValueCollection props) {
        // The posted value is looked up under the control's name. A missing or empty value leaves
        // the date unchanged because setText ignores it.
        String text = props.getValue (getName ());
        setText (text);
    }

    public void onPrerender (IWebControl sender, HttpContext context) throws EventException {
        if (!StringConverter.isEmpty (text)) {
            attrs.setProperty ("value", text);
        }
        // Each picker adds the calendar declaration again and then installs on its own client id.
        // With showTime, it appends ", true", for example "__calendar.install ('start', true);"
        // ending with the platform line separator.
        page.addStartupStatement ("var __calendar = new org.telteria.js.util.Calendar2 ();\r\n");
        page.addStartupStatement (String.format ("__calendar.install ('%s'%s);%n",
                getClientId (), showTime ? ", true" : ""));
    }
}
