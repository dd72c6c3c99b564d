// Stand-in for the host platform: the filter and order of read data.
package org.renranex.dbeaver.model.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.renranex.utils.CommonUtils;

public class DBDDataFilter {

    private final List<DBDAttributeConstraint> constraints = new ArrayList<>();
    private String where;

    public List<DBDAttributeConstraint> getConstraints() {
        return constraints;
    }

    /**
     * The condition text the user typed in the filter box.
     */
    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    /**
     * True when an attribute has a condition or a condition text is typed.
     */
    public boolean hasConditions() {
        return !CommonUtils.isEmptyTrimmed(where) || constraints.stream().anyMatch(c -> c.getOperator() != null);
    }

    public boolean hasOrdering() {
        return !getOrderConstraints().isEmpty();
    }

    /**
     * The constraints that order the data, in their order.
     */
    public List<DBDAttributeConstraint> getOrderConstraints() {
        return constraints.stream().filter(c -> c.getOrderPosition() > 0)
            .sorted(Comparator.comparingInt(DBDAttributeConstraint::getOrderPosition)).collect(Collectors.toList());
    }
}
