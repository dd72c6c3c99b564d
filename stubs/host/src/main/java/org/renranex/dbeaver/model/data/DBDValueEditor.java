// Stand-in for the host platform: an editor of a value.
package org.renranex.dbeaver.model.data;

public interface DBDValueEditor {

    Object extractEditorValue();
}
