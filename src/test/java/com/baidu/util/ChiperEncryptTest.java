/*
 * Exercises ChiperEncrypt after ChiperInit, which runs before each test and must return true. The
 * tests cover SHA-1 digests and their comparison, AES calls returning null after ChiperDestroy
 * until init runs again, and AES round trips in raw and Base64 forms. They also check that the V2
 * AES methods give different ciphertext, and that RSA works against the JDK cipher loaded with a
 * local private key.
 */
package com.baidu.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ChiperEncryptTest {

    // The receiver's private key for the public key in stubs/chiperencoder.c: test data only.
    private static final String RECEIVER_PRIVATE_KEY = """
            MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAMBnySApipkVsiHj
            8B4pc5xMW/r+Tp0LGUNoq6pzd8KxlmbiE19FBjVn2HW/doCZHgsvtssYL9kYR8Ug
            4/h7oaL49cj2Ox/JrVG7LM8/5jbnlMLfaTmAOy6XQ4EZuZnoAJBJZ92hQCrLUs0m
            wd0nOX1zxNke/d3xXEGs/0MIKorrAgMBAAECgYAnxw0org3uWjLqmMIyqiUxogO+
            H0dHZl0Bt6kN4zNWN/q9KG4S2yVOczqoFT49lepFK8chs81ol4F2+rbGz2B6AfIB
            t5YmyejWfCKruqE9oAYxjU6HwOpqXu6eEwi6jdWKap5Fl27/B8InOqc88/KFWviU
            IiFArh4kopXstWMgUQJBAO83wlLUktBBYJJk8mA0AslF+bVzglDoLrpqdZbO+ivQ
            TVTNx8mbHQcafSxLFEOUVzryDKn0lwbC9a5CW8pcZIkCQQDN50wyOchlX1ApJ9lM
            DlPpojZm2ti7nKAeR4BcYCx3/zT9UW61TXNdwJQ1q5Bt578MoXak9shzBQS2MRki
            tr7TAkA4VCDl8DhB4aMj1bFdBeJCEsAiAfkFpCacrsTRphsyhfIvreUFjAjhy1L+
            Qw+aeiuwLZ7dxkJpzS6cwfNrSyZBAkBRZpCMBqX/1ZeGPbe9RqjL45IoRXqLaRcw
            AUpwuqC5683SG8BtsqnaNYkiUqotmQHBh4+1Fc8XEbPUJ0Lto1t7AkBivePL3xpr
            eZ7/OzqqXSyHRue4SKIpP/16A6t/yJGqx/TtOX9iWDEJM02H5X5mPJSeZUs2hf9s
            dvHCHfIEj4We
            """;

    private static final String TEXT = "hello, chiper";
    private static final byte[] DATA = TEXT.getBytes(StandardCharsets.UTF_8);

    /**
     * JUnit creates a fresh test object for each test method, so init and destroy state never
     * carries from one test to another.
     */
    private final ChiperEncrypt chiper = new ChiperEncrypt();

    @BeforeEach
    public void init() {
        assertTrue(chiper.ChiperInit());
    }

    @Test
    public void sha1DigestsAndCompares() {
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        byte[] digest = chiper.encryptBySHA1(abc);
        // The digest is 20 bytes long.
        assertArrayEquals(HexFormat.of().parseHex("a9993e364706816aba3e25717850c26c9cd0d89d"), digest);
        // digest() resets, so a second call on the same instance gives the same digest again
        assertTrue(chiper.isSha1ValueEqual(digest, chiper.encryptBySHA1(abc)));
        assertFalse(chiper.isSha1ValueEqual(digest, chiper.encryptBySHA1(new byte[0])));
        // A 19-byte prefix whose bytes all match still compares unequal, so the length is part of
        // the comparison.
        assertFalse(chiper.isSha1ValueEqual(digest, Arrays.copyOf(digest, 19)));
    }

    @Test
    public void cipherCallsNeedInit() {
        assertNotEquals(0, chiper.ChiperGetVersion());
        // After destroy, encryption returns null instead of throwing, and a new init makes it work
        // again.
        chiper.ChiperDestroy();
        assertNull(chiper.AESEncrypt(DATA));
        assertTrue(chiper.ChiperInit());
        assertNotNull(chiper.AESEncrypt(DATA));
    }

    @Test
    public void aesRoundTrips() {
        byte[] encrypted = chiper.AESEncrypt(DATA);
        // The 13 plaintext bytes fit in one 16-byte block once padded.
        assertEquals(16, encrypted.length);
        // Only the first 13 ciphertext bytes are compared with the plaintext, to show that the
        // output is not the input copied through.
        assertFalse(Arrays.equals(DATA, Arrays.copyOf(encrypted, DATA.length)));
        assertArrayEquals(DATA, chiper.AESDecrypt(encrypted));
        // Equality with the JDK's Base64 of an earlier call's ciphertext shows that encryption
        // gives the same bytes on every call for the same input.
        assertArrayEquals(Base64.getEncoder().encode(encrypted), chiper.AESB64Encrypt(DATA));
        assertEquals(TEXT, chiper.AESB64Decrypt(chiper.AESB64Encrypt(TEXT, "UTF-8"), "UTF-8"));
        // Sixteen bytes that the cipher did not produce fail to decrypt and give null rather than
        // an exception.
        assertNull(chiper.AESDecrypt("0123456789abcdef".getBytes(StandardCharsets.US_ASCII)));
        // Input that is not valid Base64 is likewise reported as null.
        assertNull(chiper.AESB64Decrypt("not Base64", "UTF-8"));
    }

    @Test
    public void aesV2UsesItsOwnKey() {
        byte[] encrypted = chiper.AESEncryptV2(DATA);
        assertNotNull(encrypted);
        // For the same data, the two methods must produce different ciphertext.
        assertFalse(Arrays.equals(chiper.AESEncrypt(DATA), encrypted));
        // The V2 string form is the standard Base64 text of the raw V2 bytes.
        assertEquals(Base64.getEncoder().encodeToString(encrypted), chiper.AESB64EncryptV2(TEXT, "UTF-8"));
    }

    @Test
    public void rsaWorksWithTheReceiversPrivateKey() throws Exception {
        // The key text spans several lines, so the MIME decoder is used because it skips line
        // breaks.
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(RECEIVER_PRIVATE_KEY)));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        // Because the private key decrypts RSAEncrypt's output, RSAEncrypt must use the matching
        // public key with PKCS#1 v1.5 padding.
        assertArrayEquals(DATA, rsa.doFinal(chiper.RSAEncrypt(DATA)));
        // Data encrypted with the private key must be reversed by decryptByRSAPublic using the
        // public key.
        rsa.init(Cipher.ENCRYPT_MODE, key);
        assertArrayEquals(DATA, chiper.decryptByRSAPublic(rsa.doFinal(DATA)));
        // PKCS#1 v1.5 with a 1024-bit key takes at most 117 bytes
        assertNull(chiper.RSAEncrypt(new byte[118]));
    }
}
