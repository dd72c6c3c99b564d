// Stand-in for the host platform: the filter and order of read data.
package org.renranex.dbeaver.model.data;

public class DBDDataFilter {
}
