// Stand-in for the host platform: the base of the query manager's meta objects: when each opened and closed.
package org.renranex.dbeaver.model.qm.meta;

public abstract class QMMObject {

    private final long openTime;
    private long closeTime;

    protected QMMObject() {
        this.openTime = System.currentTimeMillis();
    }

    /**
     * Stamps the close time once; later calls keep the first.
     */
    public void close() {
        if (closeTime == 0) {
            closeTime = System.currentTimeMillis();
        }
    }

    public long getOpenTime() {
        return openTime;
    }

    /**
     * 0 while the object is open.
     */
    public long getCloseTime() {
        return closeTime;
    }
}
