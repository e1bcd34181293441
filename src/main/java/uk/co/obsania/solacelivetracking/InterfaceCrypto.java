/*
 * Contract for deriving keys from a password and for encrypting or decrypting strings with a key.
 */
package uk.co.obsania.solacelivetracking;

public interface InterfaceCrypto
{
    void createKeys(String password);

    String encrypt(String input, String key);

    String decrypt(String input, String key);
}
