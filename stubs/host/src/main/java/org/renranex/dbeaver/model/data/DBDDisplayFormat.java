// Stand-in for the host platform: what a value is shown for.
package org.renranex.dbeaver.model.data;

public enum DBDDisplayFormat {
    UI,
    EDIT,
    NATIVE
}
