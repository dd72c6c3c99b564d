// Stand-in for the host platform: a connection property a provider declares.
package org.renranex.dbeaver.model.impl;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.model.DBPPropertyDescriptor;

/**
 * Keeps only the id and display name; the category, description, type, required flag, default,
 * valid values and editable flag passed to the constructor are dropped.
 */
public class PropertyDescriptor implements DBPPropertyDescriptor {

    private final Object id;
    private final String displayName;

    public PropertyDescriptor(String category, Object id, String displayName, String description, Class<?> type,
        boolean required, Object defaultValue, Object[] validValues, boolean editable) {
        this.id = id;
        this.displayName = displayName;
    }

    @NotNull
    @Override
    public Object getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }
}
