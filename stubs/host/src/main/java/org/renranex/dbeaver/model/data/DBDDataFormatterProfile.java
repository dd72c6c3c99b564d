// Stand-in for the host platform: the set of formatters the user chose.
package org.renranex.dbeaver.model.data;

public interface DBDDataFormatterProfile {

    /**
     * The formatter of a kind of values ("number", "timestamp", ...).
     */
    DBDDataFormatter createFormatter(String typeId) throws Exception;
}
