package org.telteria.jasmine2.events;

/**
 * Allows the object implementing this interface to detect its data binding
 * event: when the object is data-bound by calling <i>DataBind</i> from its
 * container.
 * User can then associate data values with primitive members.
 *
 */
public interface IDataBindListener {
	/**
	 * Handles the post-data-binding event. Implementors can associate data
	 * values here with primitive members.
	 * @param data The data object used in databinding purpose.
	 * @throws EventException In case something goes wrong
	 */
    public void onDataBind (Object data) throws EventException;
}
