// Stand-in for the host platform: the data preferences value handlers are made with.
package org.renranex.dbeaver.model.data;

public interface DBDPreferences {

    DBDDataFormatterProfile getDataFormatterProfile();
}
