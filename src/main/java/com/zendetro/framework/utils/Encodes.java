/*
 * Static helpers that encrypt and decrypt strings with AES, DES or RSA and hash them with MD5 or
 * SHA-1. Each public method turns its key text into a java.security Key, then shares encrypt,
 * decrypt or digest: text is taken as UTF-8 bytes, ciphertext travels as Base64 and digests as
 * lowercase hex. Checked crypto failures, including a failed decryption, are rethrown as
 * IllegalStateException, so callers need no throws clause.
 */
package com.zendetro.framework.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密与摘要工具：AES、DES、RSA 加解密（结果为 Base64），MD5、SHA1 摘要（结果为十六进制）
 */
public final class Encodes {

    private static final String AES = "AES";
    private static final String DES = "DES";
    private static final String RSA = "RSA";

    private Encodes() {
    }

    /**
     * AES 加密，密钥为配置的字符串（取其 SHA-256 摘要的前16字节）
     */
    public static String aesEncrypt(String value, String key) {
        // A null value returns null before any key work, so a null value never needs a valid key.
        return value == null ? null : encrypt(value, aesKey(key), AES);
    }

    public static String aesDecrypt(String value, String key) {
        return value == null ? null : decrypt(value, aesKey(key), AES);
    }

    /**
     * DES 加密，密钥为配置的字符串（至少8个字符）
     */
    public static String desEncrypt(String value, String key) {
        return value == null ? null : encrypt(value, desKey(key), DES);
    }

    public static String desDecrypt(String value, String key) {
        return value == null ? null : decrypt(value, desKey(key), DES);
    }

    /**
     * RSA 私钥加密
     *
     * @param privateKey Base64 编码的 PKCS#8 私钥
     */
    public static String rsaEncrypt(String value, String privateKey) {
        try {
            // The key text is Base64-decoded first; malformed Base64 throws
            // IllegalArgumentException, which is not wrapped.
            Key key = KeyFactory.getInstance(RSA).generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
            return encrypt(value, key, RSA);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * RSA 公钥解密
     *
     * @param publicKey Base64 编码的 X.509 公钥
     */
    public static String rsaDecrypt(String value, String publicKey) {
        try {
            Key key = KeyFactory.getInstance(RSA).generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
            return decrypt(value, key, RSA);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encodeMD5(String value) {
        return digest(value, "MD5");
    }

    public static String shaEncrypt(String value) {
        return digest(value, "SHA-1");
    }

    private static Key aesKey(String key) {
        try {
            // Any key string works: its SHA-256 hash is 32 bytes and the first 16 form a 128-bit
            // AES key, so the same string always yields the same key.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(Arrays.copyOf(hash, 16), AES);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Key desKey(String key) {
        try {
            // DESKeySpec needs at least 8 bytes of UTF-8 key text and uses only the first 8, so a
            // shorter key fails with IllegalStateException and bytes past the eighth do not change
            // the key.
            return SecretKeyFactory.getInstance(DES).generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encrypt(String value, Key key, String algorithm) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The whole value goes through one doFinal, so for RSA it must fit in a single block
            // for the key size.
            return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String value, Key key, String algorithm) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String digest(String value, String algorithm) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // %02x prints each byte as two hex digits, treating negative bytes as unsigned:
                // byte -112 prints as 90, so MD5 yields 32 characters and SHA-1 yields 40.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
