// Stand-in for the host platform: extra information of a value.
package org.renranex.dbeaver.model.data;

public interface DBDValueMeta {
}
