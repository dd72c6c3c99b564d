// Stand-in for the host platform: what it tracks of executions: the contexts being opened.
package org.renranex.dbeaver.model.exec;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DBExecUtils {

    private static final Set<DBCExecutionContext> INITIATING = ConcurrentHashMap.newKeySet();

    /**
     * Marks the context as being opened until finishContextInitiation is called for it.
     */
    public static void startContextInitiation(DBCExecutionContext context) {
        INITIATING.add(context);
    }

    public static void finishContextInitiation(DBCExecutionContext context) {
        INITIATING.remove(context);
    }
}
