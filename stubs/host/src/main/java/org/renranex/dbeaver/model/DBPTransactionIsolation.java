// Stand-in for the host platform: a transaction isolation level.
package org.renranex.dbeaver.model;

public interface DBPTransactionIsolation {

    String getTitle();
}
