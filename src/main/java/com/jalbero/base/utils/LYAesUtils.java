/*
 * Encrypts text with AES under a fixed key and returns the result as Base64 with no line breaks.
 * When anything fails, including a null text, it returns an empty string instead.
 */
package com.jalbero.base.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Deterministic AES: the same text always gives the same value, so stored values can be compared. */
public class LYAesUtils {
    /**
     * The 16 UTF-8 bytes make an AES-128 key.
     */
    private static final byte[] KEY = "ly-task-sdk-aes!".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String text) {
        try {
            // PKCS5 padding fills the input up to whole 16-byte blocks. A 5-byte text becomes 16
            // bytes, which is 24 Base64 characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
