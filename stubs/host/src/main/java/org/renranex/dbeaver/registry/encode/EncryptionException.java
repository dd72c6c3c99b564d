// Stand-in for the host platform: the failure of encrypting or decrypting a text.
package org.renranex.dbeaver.registry.encode;

public class EncryptionException extends Exception {

    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
