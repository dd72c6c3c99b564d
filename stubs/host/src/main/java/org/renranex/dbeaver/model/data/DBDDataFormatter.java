// Stand-in for the host platform: a formatter of values of one kind.
package org.renranex.dbeaver.model.data;

public interface DBDDataFormatter {

    String formatValue(Object value);
}
