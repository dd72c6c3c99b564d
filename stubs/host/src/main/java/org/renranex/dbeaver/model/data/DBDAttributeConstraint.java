// Stand-in for the host platform: the part of a data filter on one attribute: its place in the order.
package org.renranex.dbeaver.model.data;

import org.renranex.dbeaver.model.struct.DBSAttributeBase;

public class DBDAttributeConstraint {

    private final DBSAttributeBase attribute;
    private int orderPosition;
    private boolean orderDescending;

    public DBDAttributeConstraint(DBSAttributeBase attribute) {
        this.attribute = attribute;
    }

    public DBSAttributeBase getAttribute() {
        return attribute;
    }

    /**
     * 1 for the first ordering attribute, 2 for the next...; 0 when the data is not ordered by it.
     */
    public int getOrderPosition() {
        return orderPosition;
    }

    public void setOrderPosition(int orderPosition) {
        this.orderPosition = orderPosition;
    }

    public boolean isOrderDescending() {
        return orderDescending;
    }

    public void setOrderDescending(boolean orderDescending) {
        this.orderDescending = orderDescending;
    }
}
