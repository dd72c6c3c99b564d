// Stand-in for the host platform: the reversible encoding of saved passwords.
package org.renranex.dbeaver.registry.encode;

public interface PasswordEncrypter {

    String encrypt(String password) throws EncryptionException;

    String decrypt(String encrypted) throws EncryptionException;
}
