// Stand-in for the host platform: a listener of the query manager's events.
package org.renranex.dbeaver.model.qm;

import java.util.List;

public interface QMMetaListener {

    /**
     * Receives the events in the order they happened.
     */
    void metaInfoChanged(List<QMMetaEvent> events);
}
