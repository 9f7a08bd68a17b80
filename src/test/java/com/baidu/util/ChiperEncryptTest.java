package com.baidu.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

public class ChiperEncryptTest {

    @Test
    public void sha1DigestsAndCompares() {
        ChiperEncrypt chiper = new ChiperEncrypt();
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        byte[] digest = chiper.encryptBySHA1(abc);
        assertArrayEquals(HexFormat.of().parseHex("a9993e364706816aba3e25717850c26c9cd0d89d"), digest);
        // digest() resets, so a second call on the same instance gives the same digest again
        assertArrayEquals(digest, chiper.encryptBySHA1(abc));
        assertTrue(chiper.isSha1ValueEqual(digest, chiper.encryptBySHA1(abc)));
        assertFalse(chiper.isSha1ValueEqual(digest, chiper.encryptBySHA1(new byte[0])));
        assertFalse(chiper.isSha1ValueEqual(digest, Arrays.copyOf(digest, 19)));
    }
}
