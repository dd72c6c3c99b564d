// Stand-in for the host platform: the condition and order a data filter puts on one attribute.
package org.renranex.dbeaver.model.data;

import org.renranex.dbeaver.model.struct.DBSAttributeBase;

public class DBDAttributeConstraint {

    private final DBSAttributeBase attribute;
    private String operator;
    private Object value;
    private int orderPosition;
    private boolean orderDescending;

    public DBDAttributeConstraint(DBSAttributeBase attribute) {
        this.attribute = attribute;
    }

    public DBSAttributeBase getAttribute() {
        return attribute;
    }

    /**
     * The comparison operator (such as "=" or ">"); null when there is no condition.
     */
    public String getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }

    public void setCondition(String operator, Object value) {
        this.operator = operator;
        this.value = value;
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

    public void setOrder(int orderPosition, boolean orderDescending) {
        this.orderPosition = orderPosition;
        this.orderDescending = orderDescending;
    }
}
