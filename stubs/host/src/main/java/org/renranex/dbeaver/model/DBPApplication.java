// Stand-in for the host platform: the running application, handed to data source providers.
package org.renranex.dbeaver.model;

public interface DBPApplication {
}
