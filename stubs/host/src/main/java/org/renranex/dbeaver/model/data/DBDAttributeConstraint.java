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
     * 1-based place in the order; 0 when the attribute is not ordered.
     */
    public int getOrderPosition() {
        return orderPosition;
    }

    public boolean isOrderDescending() {
        return orderDescending;
    }

    public void setOrder(int orderPosition, boolean orderDescending) {
        this.orderPosition = orderPosition;
        this.orderDescending = orderDescending;
    }
}
