/*
 * Server-side select control whose options are static ListItem children followed by rows from a
 * bound data source. The selection is tracked in three fields: selectedIndex, selectedValue and
 * selectedItem. onDataBind parses the data source and resolves the selected value from
 * dataValueSource or a "selectedvalue" expression. It saves the option values to view state, then
 * calls createChildControls, which adds a ListItem per data row and marks the selected one. On a
 * later request, loadViewState restores data as that saved list, whose first entries are the
 * static items' values. While parsed stays false, the loops skip those entries. postbackData reads
 * the posted value under the control id, which onPrerender also writes as the name attribute.
 */
package org.telteria.jasmine2.web.controls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.engine.IChangable;
import org.telteria.jasmine2.engine.IPostbackHandler;
import org.telteria.jasmine2.engine.IValidatable;
import org.telteria.jasmine2.events.ChangableDelegate;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.events.IChangeListener;
import org.telteria.jasmine2.events.IValidateListener;
import org.telteria.jasmine2.events.ValidatableDelegate;
import org.telteria.jasmine2.util.StringConverter;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.peony.DataBinder;
import org.telteria.util.NameValueCollection;
import org.telteria.util.StringUtil;

public class DropdownList extends WebContainer
        implements IPostbackHandler, IChangable, IValidatable {
    protected String       textField;
    /**
     * Index -1 means nothing is selected. Indexes count static items first, then data rows.
     */
    protected Object       selectedValue;
    protected int          selectedIndex = -1;
    protected String       dataValueField;
    protected Object       dataValueSource;
    protected Object       selectedItem;
    /**
     * Holds either rows parsed from dataSource or the list restored from view state.
     */
    protected List         data;
    protected ChangableDelegate  changeDelegate   = new ChangableDelegate ();
    protected ValidatableDelegate validateDelegate = new ValidatableDelegate ();

    protected static final String KEY_SELECTED_INDEX = "selectedIndex";
    protected static final String KEY_SELECTED_VALUE = "selectedValue";
    protected static final String KEY_DATA           = "data";
    
    /**
     * True once onDataBind has parsed a live dataSource. It decides whether data is offset by the
     * static items.
     */
    private boolean parsed = false;

    public String getTextField () {
        return textField;
    }

    public void setTextField (String textField) {
        this.textField = textField;
    }

    public int getSelectedIndex () {
        return selectedIndex;
    }

    public String getDataValueField () {
        return dataValueField;
    }

    public void setDataValueField (String dataValueField) {
        this.dataValueField = dataValueField;
    }

    public Object getDataValueSource () {
        return dataValueSource;
    }

    public void setDataValueSource (Object dataValueSource) {
        this.dataValueSource = dataValueSource;
    }

    public Object getSelectedItem () {
        return selectedItem;
    }

    public void setSelectedIndex (int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // The index is stored in view state before it is resolved against data. -1 clears both the
        // value and the item.
        if (viewStateEnabled) stateManager.put (KEY_SELECTED_INDEX, new Integer (selectedIndex));
        if (selectedIndex == -1) {
            selectedValue = null;
            selectedItem = null;
        } else {
            if (data != null && !StringConverter.isEmpty (valueField)) {
                // The index counts the static items first. Freshly parsed data holds only the rows
                // after them, while data restored from view state starts with the static items'
                // values. An out-of-range index throws.
                selectedItem  = data.get (parsed ? selectedIndex - (childControls.count () - data.size ()) : selectedIndex);
                selectedValue = DataBinder.eval (selectedItem, valueField);
            } else {
                selectedValue = null;
                selectedItem = null;
            }
        }
    }

    public Object getSelectedValue () {
        return selectedValue;
    }

    public void setSelectedValue (Object value) {
        // A null argument keeps the current selectedValue but still searches with it.
        if (value != null) selectedValue = value;
        if (data != null && valueField != null) {
            for (int i = 0; i < data.size (); i ++) {
                Object container = data.get (i);
                Object o = DataBinder.eval (container, valueField);
                if (StringConverter.equals (o, selectedValue)) {
                    // The offset is the child count at the time of the call. For example, with 2
                    // children, a match in row 1 gives index 3.
                    selectedIndex = i + childControls.count ();
                    selectedItem  = container;
                    break;
                }
            }
        }
    }

    public void addChangeListener (IChangeListener listener) {
        changeDelegate.addChangeListener (listener);
    }

    public void removeChangeListener (IChangeListener listener) {
        changeDelegate.removeChangeListener (listener);
    }

    public void fireChange (IWebControl sender, String attrName, Object oldValue, Object newValue) throws EventException {
        changeDelegate.fireChange (sender, attrName, oldValue, newValue);
    }

    public IChangeListener [] getChangeListeners () {
        return changeDelegate.getChangeListeners ();
    }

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

    public void addControl (IWebControl control) {
        // Requires the exact ListItem class, so subclasses are rejected too, and the exception
        // message is the rejected class name.
        if (control.getClass () != ListItem.class)
            throw new IllegalArgumentException (control.getClass ().getName ());
        super.addControl (control);
    }

    public void init () {
        super.init ();
        // Set after super.init so that the "select" tag takes effect.
        htmlTagName = "select";
    }

    /**
     * Update data by Request property name-value collection.
     *
     * @param props the request property name-value collection
     */
    public void postbackData (NameValueCollection props) {
        String value = props.getValue (id);
        if (value != null) {
            // An absent value keeps the selection set earlier, for example by data binding.
            selectedValue = value;
        }
        // This index is the raw data position, with no static-item offset, unlike
        // setSelectedValue. Data restored from view state starts with the static items' values,
        // which are skipped as in createChildControls.
        if (data != null && valueField != null) {
            if (selectedValue != null) {
                // The first matching row wins. With no match, selectedIndex and selectedItem keep
                // their old values.
                for (int i = (parsed ? 0 : childControls.count ()); i < data.size (); i ++) {
                    Object container = data.get (i);
                    Object current = DataBinder.eval (container, valueField);
                    if (StringConverter.equals (selectedValue, current)) {
                        selectedIndex = i;
                        selectedItem = container;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Update view state by Request or Session
     */
    protected void loadViewState (Object savedState) throws IOException {
        super.loadViewState (savedState);
        // Restored data replaces any current list. The saved index and value go into
        // oldAttributes, not into the selection fields.
        List list = (List) stateManager.get (KEY_DATA);
        if (list != null) {
            data = list;
        }

        Integer i = (Integer) stateManager.get (KEY_SELECTED_INDEX);
        if (i != null) {
            oldAttributes.put (KEY_SELECTED_INDEX, i);
        }

        Object o = stateManager.get (KEY_SELECTED_VALUE);
        if (o != null) {
            oldAttributes.put (KEY_SELECTED_VALUE, o);
        }
    }

    public void onDataBind (Object sender) throws EventException {
        super.onDataBind (sender);

        if (dataSource != null) {
            data = DataBinder.parseDataSource (dataSource, null);
            // Marks data as freshly parsed, so indexes into it exclude the static items.
            parsed = true;
        }

        List tmp = new ArrayList ();
        try {
            // dataValueSource can come from the "datavaluesource" dynamic attribute, evaluated on
            // the page. Any Throwable from these evaluations is wrapped in an EventException.
            if (dataValueSource == null) {
                String expression = getDynamicAttribute ("datavaluesource");
                if (expression != null) {
                    dataValueSource = page.eval (expression);
                }
            }

            if (dataValueSource != null && !StringConverter.isEmpty (dataValueField)) {
                // With a value source and a field, the selection goes through setSelectedValue,
                // which also resolves the index. Otherwise, the "selectedvalue" expression sets
                // only the value.
                setSelectedValue (DataBinder.eval (dataValueSource, dataValueField));
            } else {
                String expression = getDynamicAttribute ("selectedvalue");
                if (!StringConverter.isEmpty (expression)) {
                    selectedValue = page.eval (expression);
                }
            }
        } catch (Throwable t) {
            throw new EventException (t);
        }

        if (viewStateEnabled) {
            // The saved list holds the static items' values first, then each data entry not
            // already equal to one of them. This is the layout that the unparsed branches expect.
            for (int i = 0; i < childControls.count (); i++) {
                ListItem item = (ListItem) childControls.get (i);
                tmp.add (item.getValue ());
            }
            if (data != null) {
                merge (tmp, data);
            }
            stateManager.put (KEY_DATA, tmp);
        }

        createChildControls ();
        // createChildControls returns at once when this flag is set, so rows are added only once
        // per bind.
        childControlCreated = true;
    }

    /**
     * Appends each source element the target does not already contain by equals, preserving order,
     * so duplicates are dropped.
     */
    private void merge (List target, List source) {
    	for (Object o : source) {
    		if (!target.contains (o)) {
    			target.add (o);
    		}
    	}
    }

    public void createChildControls () {
        if (childControlCreated) return;
        int offset = childControls.count ();

        List <ListItem> list = new ArrayList <ListItem> ();
        for (int i = 0; i < offset; i ++) {
            ListItem item = (ListItem) childControls.get (i);
            // Each static item is reset, then reselected by value. Every match overwrites
            // selectedIndex, so the last match wins.
            item.setSelected (false);
            if (StringConverter.equals (selectedValue, item.getValue ())) {
                selectedIndex = i;
                item.setSelected (true);
                list.add (item);
            }
        }

        int last = -1;
        if (data != null && !StringUtil.isEmpty (valueField)) {
            // Rows are built only when valueField is non-empty. For restored data, the loop starts
            // past the static values.
            for (int i = (parsed ? 0 : offset); i < data.size (); i++) {
                ListItem item = new ListItem ();
                item.setId (id + '_' + (i + offset));

                Object container = data.get (i);
                Object value     = DataBinder.eval (container, valueField);
                Object text      = DataBinder.eval (container, textField);

                item.setValue (StringConverter.contvertToString (value));
                item.setText (StringConverter.contvertToString (text));

                if (StringConverter.stringEquals (selectedValue, value)) {
                    last ++;
                    // Parsed rows need the offset added. For restored data, i already counts the
                    // static entries. For example, with 2 static items, parsed row 1 gives 3, and
                    // restored position 3 also gives 3.
                    selectedIndex = parsed ? i + offset : i;
                    list.add (item);
                    selectedItem = container;
                }
                addControl (item);
            }
        }

        if (childControls.count () > 0 && selectedIndex > -1) {
            ((ListItem) childControls.get (selectedIndex)).setSelected (true);
        }
        // Written whether or not view state is enabled.
        stateManager.put (KEY_SELECTED_INDEX, selectedIndex);
        stateManager.put (KEY_SELECTED_VALUE, selectedValue);
    }

    public void onPrerender (IWebControl sender, HttpContext context) throws EventException {
	    // The name equals the id, so postbackData finds the posted value under id.
	    setAttribute ("name", id);

	    // With both flags set, a change on the client posts back through the shared stub, and its
	    // script file is registered first.
	    if (runAtServer && autoPostback) {
            page.registerClientScriptBlock (InternalJS.class, "org/telteria/jasmine2/resource/scripts/EventHandlers.js");
            attrs.setProperty ("onchange", "__client_stub (this, 'change', 'selectedValue')");
        }
    }
}
