// Stand-in for the host platform: the filter and order of read data.
package org.renranex.dbeaver.model.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class DBDDataFilter {

    private final List<DBDAttributeConstraint> constraints = new ArrayList<>();

    public List<DBDAttributeConstraint> getConstraints() {
        return constraints;
    }

    public boolean hasConditions() {
        return constraints.stream().anyMatch(c -> c.getOperator() != null);
    }

    public boolean hasOrdering() {
        return constraints.stream().anyMatch(c -> c.getOrderPosition() > 0);
    }

    /**
     * The ordered constraints, by their order position.
     */
    public List<DBDAttributeConstraint> getOrderConstraints() {
        return constraints.stream().filter(c -> c.getOrderPosition() > 0)
            .sorted(Comparator.comparingInt(DBDAttributeConstraint::getOrderPosition)).collect(Collectors.toList());
    }
}
