/*
 * Declares a data-bindable control: a data source, member and value field are set, then dataBind
 * runs, and data-bind listeners can be added, removed, listed and fired.
 */
package org.telteria.jasmine2.engine;

import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.events.IDataBindListener;

public interface IBindable {
    void setDataSource (Object                  obj);
    void setDataMember (String                  property);
    void setValueField (String                  property);
    void dataBind      ()               throws Throwable;
    void addDataBindEvent   (IDataBindListener listener);
    void removeDataBindEvent(IDataBindListener listener);
    IDataBindListener[] getDataBindEvents ();
    void fireDataBindEvents () throws EventException;
}
