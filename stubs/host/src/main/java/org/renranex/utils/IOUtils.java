// Stand-in for the host platform: its helpers on streams.
package org.renranex.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    /**
     * Copies everything left in the input to the output; neither is closed.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        inputStream.transferTo(outputStream);
    }
}
