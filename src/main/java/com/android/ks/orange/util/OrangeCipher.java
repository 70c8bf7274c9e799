package com.android.ks.orange.util;

import android.content.Context;
import android.util.Base64;

import com.android.ks.orange.KSApplication;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the values AppPrefs stores. The key is derived from the app's package
 * name (AES-128, CBC, a random IV stored in front of the ciphertext, Base64 text). Before
 * encryption the package name is joined to the value, in front (Prefix pair) or behind (Suffix
 * pair); decryption checks and strips that mark, so a value must be read back with the pair that
 * wrote it. null stays null and "" stays "", so clearing a value and an unset key both read as
 * empty. Anything that is not such a value (plain text, the other pair's output, another app's)
 * makes decryption throw IllegalArgumentException.
 */
public class OrangeCipher {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final String SEPARATOR = "|";

    private static final SecureRandom random = new SecureRandom();

    public static String encryptWithAppPrefix(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        return encrypt(appName() + SEPARATOR + value);
    }

    public static String decryptStripPrefix(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        String mark = appName() + SEPARATOR;
        String plain = decrypt(value);
        if (!plain.startsWith(mark)) {
            throw new IllegalArgumentException("value was not written by encryptWithAppPrefix");
        }
        return plain.substring(mark.length());
    }

    public static String encryptWithAppSuffix(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        return encrypt(value + SEPARATOR + appName());
    }

    public static String decryptStripSuffix(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        String mark = SEPARATOR + appName();
        String plain = decrypt(value);
        if (!plain.endsWith(mark)) {
            throw new IllegalArgumentException("value was not written by encryptWithAppSuffix");
        }
        return plain.substring(0, plain.length() - mark.length());
    }

    private static String appName() {
        Context context = KSApplication.getAppContext();
        return context != null ? context.getPackageName() : KSApplication.class.getPackage().getName();
    }

    private static SecretKeySpec key() throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(appName().getBytes(UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    private static String encrypt(String plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(UTF_8));
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES is not available", e);
        }
    }

    private static String decrypt(String text) {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        if (in.length <= IV_LENGTH || (in.length - IV_LENGTH) % 16 != 0) {
            throw new IllegalArgumentException("not an OrangeCipher value");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("not an OrangeCipher value", e);
        }
    }
}
