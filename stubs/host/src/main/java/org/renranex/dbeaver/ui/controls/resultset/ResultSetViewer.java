// Stand-in for the host platform: the result viewer's filter history: the filter manager it uses.
package org.renranex.dbeaver.ui.controls.resultset;

import org.renranex.code.Nullable;

public class ResultSetViewer {

    private static volatile IResultSetFilterManager filterManager;

    /**
     * Sets the manager of the filter history; null removes it.
     */
    public static void registerFilterManager(@Nullable IResultSetFilterManager manager) {
        filterManager = manager;
    }

    @Nullable
    public static IResultSetFilterManager getFilterManager() {
        return filterManager;
    }
}
