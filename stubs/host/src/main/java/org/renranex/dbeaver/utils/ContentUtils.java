// Stand-in for the host platform: its helpers on content streams.
package org.renranex.dbeaver.utils;

import java.io.Closeable;
import java.io.IOException;

public class ContentUtils {

    /**
     * Closes the stream, ignoring a null one and any error.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
