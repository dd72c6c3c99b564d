// Stand-in for the host platform: a simple reversible encoding of saved passwords: the UTF-8 bytes
// mixed (XOR) with a fixed key, in Base64.
package org.renranex.dbeaver.registry.encode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SimpleStringEncrypter implements PasswordEncrypter {

    private static final byte[] KEY = "renranex-saved-password".getBytes(StandardCharsets.US_ASCII);

    /**
     * A null text is encrypted as the empty one.
     */
    @Override
    public String encrypt(String password) throws EncryptionException {
        byte[] bytes = (password == null ? "" : password).getBytes(StandardCharsets.UTF_8);
        return Base64.getEncoder().encodeToString(mix(bytes));
    }

    /**
     * Fails on a text that is not Base64.
     */
    @Override
    public String decrypt(String encrypted) throws EncryptionException {
        try {
            return new String(mix(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new EncryptionException("Not an encrypted text", e);
        }
    }

    private static byte[] mix(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= KEY[i % KEY.length];
        }
        return bytes;
    }
}
