/*
 * Mutable public fields with no behaviour; parent links containers into chains.
 */
package org.telteria.jasmine2.util;

public class DataContainer {
    public DataContainer    parent;
    public Object           dataItem;
    public int              dataIndex;
}
