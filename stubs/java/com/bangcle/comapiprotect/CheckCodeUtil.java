/*
 * Stand-in for the Bangcle data-protection SDK (com.bangcle.comapiprotect), which no registry
 * serves. Only what the app calls. checkcode encrypts (AES with a key of this app, a new IV each
 * time) and encodes, decheckcode gives the text back; updateServiceTime keeps the server's clock,
 * and the server's time is sealed into each protected text.
 */
package com.bangcle.comapiprotect;

import android.content.Context;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CheckCodeUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * dataStyle 1: the protected text is hex; anything else: Base64.
     */
    private static final int STYLE_HEX = 1;
    private static CheckCodeUtil instance;
    private final SecretKeySpec key;
    private long serverOffset;

    private CheckCodeUtil(Context context) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes(UTF_8));
        key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static synchronized CheckCodeUtil getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new CheckCodeUtil(context.getApplicationContext());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public String checkcode(String text, int dataStyle) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] plain = text.getBytes(UTF_8);
            byte[] sealed = cipher.doFinal(ByteBuffer.allocate(8 + plain.length)
                    .putLong(System.currentTimeMillis() + serverOffset).put(plain).array());
            byte[] out = ByteBuffer.allocate(16 + sealed.length).put(iv).put(sealed).array();
            return dataStyle == STYLE_HEX ? hex(out) : "B" + Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null when the text is not one that checkcode made.
     */
    public String decheckcode(String text) {
        try {
            byte[] in = text.startsWith("B") ? Base64.decode(text.substring(1), Base64.NO_WRAP) : unhex(text);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
            byte[] plain = cipher.doFinal(in, 16, in.length - 16);
            return new String(plain, 8, plain.length - 8, UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return false for a time that can't be the server's (0 or less)
     */
    public boolean updateServiceTime(long serverTime) {
        if (serverTime <= 0) {
            return false;
        }
        serverOffset = serverTime - System.currentTimeMillis();
        return true;
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
