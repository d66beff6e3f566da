package org.telteria.jasmine2.events;

import org.telteria.jasmine2.web.IWebControl;

/**
 * <p>
 * Description: The validate listener gets notified if the <code>validate()</code> method of the control
 * is called. It's invoked from the <code>validateControls</code> of the {@link Page}, which is called from
 * the synchronizeLifeCycle of the Page too. This call requires {@link Page#isPostBack()}<code>=true</code>.
 *
 * So as long as you call {@link Page#validate()}, all validator controls present on the page will be
 * validated and their resulting values will be stored in their IsValid properties.
 * </p>
 */
public interface IValidateListener {
    /**
     * <p>
     * Description: invoked from the <code>validateControls</code> of the {@link org.telteria.jasmine2.web.controls.Page}.
     * </p>
     * @param sender the validator control which fires the event.
     */
    public boolean onValidate (IWebControl sender);
}
