// Stand-in for the host platform: a content value (binary or text data).
package org.renranex.dbeaver.model.data;

public interface DBDContent extends DBDValue {

    /**
     * The text shown for the content, or null when it has none of its own.
     */
    String getDisplayString(DBDDisplayFormat format);
}
