// Stand-in for the host platform: the query manager's entry points.
package org.renranex.dbeaver.model.qm;

import org.renranex.code.NotNull;

public class QMUtils {

    private static final QMMCollector DEFAULT_HANDLER = new QMMCollector();

    /**
     * The handler that all contexts, statements and result sets report to; never null.
     */
    @NotNull
    public static QMExecutionHandler getDefaultHandler() {
        return DEFAULT_HANDLER;
    }

    /**
     * The listener receives the events of every context, statement and result set from now on.
     */
    public static void registerMetaListener(@NotNull QMMetaListener listener) {
        DEFAULT_HANDLER.addListener(listener);
    }

    public static void unregisterMetaListener(@NotNull QMMetaListener listener) {
        DEFAULT_HANDLER.removeListener(listener);
    }
}
