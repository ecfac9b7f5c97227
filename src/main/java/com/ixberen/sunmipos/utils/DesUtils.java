/*
 * Symmetric DES with a key built once per instance from a fixed string; encrypt turns UTF-8 text
 * into lowercase hex, and decrypt reverses this.
 */
package com.ixberen.sunmipos.utils;

import java.nio.charset.Charset;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密，密文为十六进制字符串
 */
public class DesUtils {

    private static final String DEFAULT_KEY = "ixberenPos";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Key key;

    public DesUtils() throws Exception {
        // DESKeySpec uses only the first 8 bytes of the array and throws if it has fewer.
        DESKeySpec keySpec = new DESKeySpec(DEFAULT_KEY.getBytes(UTF8));
        key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
    }

    public String encrypt(String str) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS5 padding always adds 1 to 8 bytes, so a 5-byte string yields 8 bytes, that is 16
        // hex characters.
        byte[] bytes = cipher.doFinal(str.getBytes(UTF8));
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public String decrypt(String hex) throws Exception {
        // Expects an even-length hex string: an odd final character is left out by the halving,
        // and a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(bytes), UTF8);
    }
}
