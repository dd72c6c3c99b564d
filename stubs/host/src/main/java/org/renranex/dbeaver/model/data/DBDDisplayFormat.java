// Stand-in for the host platform: what a value's text is for.
package org.renranex.dbeaver.model.data;

public enum DBDDisplayFormat {
    UI,
    EDIT,
    NATIVE
}
