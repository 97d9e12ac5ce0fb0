/*
 * The cipher is set up once per key in the constructor, and each encrypt call reuses it.
 */
package com.ralsarex.mobile72.js.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the first 8 bytes of a key; the result is written as hex.
 */
public class DESPlus72 {

    private Cipher encryptCipher;

    public DESPlus72(String key) throws Exception {
        encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec needs at least 8 bytes of key, or it throws InvalidKeyException.
        encryptCipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
    }

    public String encrypt(String str) throws Exception {
        byte[] bytes = encryptCipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // The mask makes each byte non-negative, so -1 becomes "ff". A 5-byte input pads to 8
            // bytes, giving 16 hex characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
