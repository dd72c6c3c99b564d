// Stand-in for the host platform: the handler of structured values.
package org.renranex.dbeaver.model.data;

public interface DBDValueHandlerComposite extends DBDValueHandler {
}
