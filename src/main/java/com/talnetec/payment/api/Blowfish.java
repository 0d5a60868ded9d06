package com.talnetec.payment.api;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the verification value of a request with the Blowfish cipher under the api key.
 */
final class Blowfish {

    private Blowfish() {}

    /**
     * @param plain the text to encrypt
     * @param key the api key, whose bytes are the Blowfish key
     * @return the encrypted text written as lower case hex
     */
    static String encryptAndHex(final String plain, final String key) {
        try {
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Blowfish encryption failed", e);
        }
    }
}
