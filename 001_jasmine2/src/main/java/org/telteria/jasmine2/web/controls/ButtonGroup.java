/*
 * Renders a group of checkboxes or radios that share the group's name, one per item of a bound
 * data source, without any wrapping tag of its own. onDataBind parses the data source into a list,
 * which is kept in view state when that is enabled. createChildControls then builds a box for each
 * item and checks the ones whose value is in the selected set. It lays the boxes out with nothing
 * between them ("flow"), with a break after each ("box"), or in a table with a fixed number of
 * cells per row ("columns"). postbackData replaces the selection with the posted parameter, and
 * onPrerender copies the group's attributes, styles and dynamic attributes onto each direct
 * CheckBox child.
 */
package org.telteria.jasmine2.web.controls;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.engine.IClickable;
import org.telteria.jasmine2.engine.IPostbackHandler;
import org.telteria.jasmine2.engine.IValidatable;
import org.telteria.jasmine2.events.ClickableDelegate;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.events.IClickListener;
import org.telteria.jasmine2.events.IValidateListener;
import org.telteria.jasmine2.events.ValidatableDelegate;
import org.telteria.jasmine2.util.StringConverter;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.jasmine2.web.html.Table;
import org.telteria.jasmine2.web.html.TableCell;
import org.telteria.jasmine2.web.html.TableRow;
import org.telteria.peony.DataBinder;
import org.telteria.util.NameValueCollection;

public class ButtonGroup extends WebContainer implements IPostbackHandler, IClickable, IValidatable {
    private ClickableDelegate clickDelegate = new ClickableDelegate ();

    /**
     * Parsed items of the data source; filled by onDataBind or restored from view state under
     * "data", and null until one of them runs.
     */
    private List data;
    private String textField;
    private String type = "checkbox";
    /**
     * Selected values; setValue only adds to this set, so a caller that wants to replace the
     * selection must clear it first.
     */
    private Set <String> value = new HashSet<> ();
    private String layout = "flow";
    /**
     * Used as a modulus in the columns layout, so it must be positive there; 0 makes i % columns
     * throw ArithmeticException.
     */
    private int columns = 1;

    public Set<String> getValue () {
        return value;
    }

    public void setValue (String value) {
        // "red, green" adds "red" and "green"; the values are trimmed and kept alongside the
        // existing ones, and a null argument throws NullPointerException.
        String [] parts = value.split (",");
        for (String part : parts) {
            this.value.add (part.trim ());
        }
    }

    public String getTextField () {
        return textField;
    }

    public void setTextField (String textField) {
        this.textField = textField;
    }

    public String getType () {
        return type;
    }

    /**
     * set the input element contained in this. value either "radio" or "checkbox"
     *
     * @param type either "radio" or "checkbox"
     */
    public void setType (String type) {
        // The check ignores case but the spelling given is stored; every later comparison of type
        // also ignores case.
        if (!"radio".equalsIgnoreCase (type) && !"checkbox".equalsIgnoreCase (type)) {
            throw new IllegalArgumentException ("invalid value for attribute type: " + type);
        }
        this.type = type;
    }

    public String getLayout () {
        return layout;
    }

    public void setLayout (String layout) {
        // Accepts only the entries of VALID_LAYOUT, in any case.
        if (!isValidLayout (layout))
            throw new IllegalArgumentException ("invalid value for attribute layout: " + layout);

        this.layout = layout;
    }

    public int getColumns () {
        return columns;
    }

    public void setColumns (int columns) {
        this.columns = columns;
    }

    /*---------------------------     delegate     --------------------------------*/
    public void addClickListener (IClickListener listener) {
        clickDelegate.addClickListener (listener);
    }

    public void removeClickListener (IClickListener listener) {
        clickDelegate.removeClickListener (listener);
    }

    public void fireControlClicked (IWebControl sender) throws EventException {
        clickDelegate.fireControlClicked (sender);
    }

    public IClickListener[] getClickListeners () {
        return clickDelegate.getClickListeners ();
    }
    /*---------------------------     delegate     --------------------------------*/

    public void postbackData (NameValueCollection props) {
        // The posted values replace the selection. A missing parameter leaves it unchanged, so
        // unchecking every box in a postback does not clear it.
        String receive = props.getValue (getName ());
        if (receive != null) {
            // Cleared first because setValue accumulates values.
            value.clear ();
            setValue (receive);
        }
    }

    @Override
    @SuppressWarnings ("unchecked")
    protected void loadViewState (Object savedState) throws IOException {
        super.loadViewState (savedState);

        // Restores the list saved by onDataBind, so createChildControls can rebuild the boxes on a
        // postback without binding again.
        data = (List) stateManager.get ("data");

        Object value = stateManager.get ("value");
        if (value != null) {
            // A saved "value" goes into oldAttributes, not into the selected set.
            oldAttributes.put("value", value);
        }
    }

    @Override
    @SuppressWarnings ("unchecked")
    public void onDataBind (Object sender) throws EventException {
        // The data source, value field and text field must all be set; otherwise any earlier list
        // is left as it is.
        if (dataSource == null || valueField == null || textField == null)
            return;

        data = DataBinder.parseDataSource (dataSource);

        // Without view state the list is not kept, so a later request has no boxes unless the
        // group is bound again.
        if (viewStateEnabled) {
            stateManager.put ("data", data);
        }
    }

    @Override
    @SuppressWarnings ("unchecked")
    public void createChildControls () {
        // generated boxes are numbered after any existing children
        int offset = childControls.count ();

        // Checked boxes in creation order (existing children first, then generated ones in data
        // order), used afterwards for the radio rule.
        ArrayList <CheckBox> set = new ArrayList <> ();

        // collect the existing children which are already checked
        for (int i = 0; i < childControls.count (); i++) {
            // addControl accepts only CheckBox, so children added through it pass this cast.
            CheckBox box = (CheckBox) childControls.getControl (i);
            if (box.isChecked ()) {
                set.add (box);
            }
        }

        if (data != null) {
            if (!"columns".equalsIgnoreCase (layout)) {
                for (int i = 0; i < data.size (); i ++) {
                    Object container = data.get (i);
                    // Indices continue after existing children: with two children and id "g", the
                    // first item gets id "g_2".
                    CheckBox box = createCheckBox (i + offset);

                    Object value = DataBinder.eval (container, valueField);
                    Object text  = DataBinder.eval (container, textField);
                    box.setValue (StringConverter.contvertToString (value));
                    box.setText (StringConverter.contvertToString (text));

                    // An item is checked when its bound value is in the selected set.
                    if (StringConverter.contains (this.value, value)) {
                        box.setChecked (true);
                        set.add (box);
                    }

                    box.setPage (page);

                    addControl (box);

                    if ("box".equalsIgnoreCase (layout)) {
                        // The break literal is added to childControls directly, because addControl
                        // rejects anything that is not a CheckBox.
                        childControls.add (id + "_dumy_" + i, new Literal ("<br>"));
                    }
                }
            } else {
                // The table's id is built from the group's client id, and it becomes the only
                // child generated in this layout.
                Table table = new Table ();
                table.setId (getClientId () + "_dumy_table");
                table.setAttribute ("cellpadding", "0");
                table.setAttribute ("cellspacing", "0");
                table.setPage (page);

                TableRow row = null;
                for (int i = 0; i < data.size (); i ++) {
                    // A new row starts every columns items: with 3 columns and 7 items, rows start
                    // at i = 0, 3 and 6, holding 3, 3 and 1 cells.
                    if (i % columns == 0) {
                        row = new TableRow ();
                        table.addRow (row);
                    }

                    TableCell cell = new TableCell ();
                    Object container = data.get (i);
                    CheckBox box = createCheckBox (i + offset);

                    Object value = DataBinder.eval (container, valueField);
                    Object text  = DataBinder.eval (container, textField);
                    box.setValue (StringConverter.contvertToString (value));
                    box.setText (StringConverter.contvertToString (text));

                    if (StringConverter.contains (this.value, value)) {
                        box.setChecked (true);
                        set.add (box);
                    }

                    box.setPage (page);

                    cell.addControl (box);

                    if (row != null) row.addCell (cell);
                }

                // Boxes in this layout sit inside table cells rather than among the group's direct
                // children.
                childControls.add (table.getId (), table);
            }
        }

        // radios allow one selection: only the last checked box stays checked
        if ("radio".equalsIgnoreCase (type)) {
            // Every checked box except the last one is unchecked: with checked boxes [a, b, c],
            // only c stays checked.
            for (int i = 0; i < set.size () - 1; i ++) {
                CheckBox box = set.get (i);
                box.setChecked (false);
            }
        }

        childControlCreated = true;
    }

    @Override
    public void addControl (IWebControl control) {
        // Anything that is not a CheckBox is rejected, with its class name as the message.
        if (!(control instanceof CheckBox))
            throw new IllegalArgumentException (control.getClass ().getName ());

        super.addControl (control);
    }

    @Override
    public void onPrerender (IWebControl sender, HttpContext context) throws EventException {
        super.onPrerender (sender, context);

        // The group's own id, value and name are dropped before copying, so each box keeps the id,
        // value and name set in createCheckBox.
        attrs.remove ("id");
        attrs.remove ("value");
        attrs.remove ("name");

        for (int i = 0; i < childControls.count (); i ++) {
            IWebControl control = childControls.getControl (i);
            if (control instanceof CheckBox) {
                CheckBox box = (CheckBox) control;

                // putAll overwrites a box's entries that have the same keys with the group's
                // values.
                box.attrs.putAll (attrs);
                box.style.putAll (style);
                box.dynamicAttributes.putAll (dynamicAttributes);
            }
        }
    }

    /**
     * No tag is written for the group itself, so its children render side by side in the page.
     */
    protected void beginTag (PrintWriter writer) throws IOException {
    }

    protected void endTag (PrintWriter writer) {
    }

    private CheckBox createCheckBox (int index) {
        CheckBox box;
        // Any type other than checkbox (only radio passes setType) gives a Radio.
        if ("checkbox".equalsIgnoreCase (type)) {
            box = new CheckBox ();
        } else {
            box = new Radio ();
        }

        box.setPage (page);
        // Every box shares the group's name, so all checked values arrive under the one parameter
        // that postbackData reads.
        box.setId (id + "_" + index);
        box.setName (getName ());
        box.setHttpContext (context);
        box.setAutoPostback (autoPostback);
        box.setRunAtServer (runAtServer);
        // init runs last because CheckBox.init reads runAtServer and autoPostback to decide
        // whether to add the onchange stub.
        box.init ();

        return box;
    }

    private boolean isValidLayout (String layout) {
        for (String s : VALID_LAYOUT) {
            if (s.equalsIgnoreCase (layout)) {
                return true;
            }
        }

        return false;
    }

    private static final String [] VALID_LAYOUT = new String [] { "flow", "box", "columns" };

    /**
     * Validate listeners have their own delegate, separate from the click delegate.
     */
    private ValidatableDelegate validateDelegate = new ValidatableDelegate ();

    public void addValidateListener (IValidateListener listener) {
        validateDelegate.addValidateListener (listener);
    }

    public void removeValidateListener (IValidateListener listener) {
        validateDelegate.removeValidateListener (listener);
    }

    public IValidateListener [] getValidateListners () {
        return validateDelegate.getValidateListners ();
    }

    public boolean fireValidateListeners (IWebControl sender) {
        return validateDelegate.fireValidateListeners (sender);
    }
}
