// Stand-in for the host platform: the data preferences of a connection.
package org.renranex.dbeaver.model.data;

public interface DBDPreferences {

    DBDDataFormatterProfile getDataFormatterProfile();
}
