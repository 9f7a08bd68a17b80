/*
 * Checks Base64Encoder in both directions, on byte arrays and on strings with a named charset, and
 * checks that empty input or a character outside the Base64 alphabet yields null.
 */
package com.baidu.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

public class Base64EncoderTest {

    @Test
    public void encodesAndDecodes() {
        // Five bytes leave two bytes in the final group, so the encoding ends in a single pad
        // character.
        byte[] fooba = "fooba".getBytes(StandardCharsets.US_ASCII);
        byte[] encoded = "Zm9vYmE=".getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(encoded, Base64Encoder.B64Encode(fooba));
        assertArrayEquals(fooba, Base64Encoder.B64Decode(encoded));
        // Four bytes leave one byte in the final group, hence two pad characters.
        assertEquals("Zm9vYg==", Base64Encoder.B64Encode("foob", "UTF-8"));
        assertEquals("foob", Base64Encoder.B64Decode("Zm9vYg==", "UTF-8"));
        assertNull(Base64Encoder.B64Encode("", "UTF-8"));
        assertNull(Base64Encoder.B64Decode("Zm9v!g==", "UTF-8"));
        assertNotEquals(0, Base64Encoder.B64GetVersion());
    }
}
