// Stand-in for the host platform: how bytes are shown as text.
package org.renranex.dbeaver.model.data;

public interface DBDBinaryFormatter {

    String toString(byte[] bytes, int offset, int length);
}
