/*
 * Wraps the native Base64 routines declared in ChiperEncrypt behind static methods that never let
 * an Exception or Error escape. The byte-array methods call the native functions directly. The
 * String overloads encode the input with the given charset, pass the bytes through the byte-array
 * overload, and rebuild a String in that same charset. Any failure, including an unloaded library,
 * comes back as null, or as 0 from the version call.
 */
package com.baidu.util;

public class Base64Encoder {
    
    public static final byte[] B64Encode(byte[] data) {
        byte[] encodes = null;
        try {
            // If the native library failed to load, this throws UnsatisfiedLinkError, so the Error
            // branch returns null.
            encodes = ChiperEncrypt.nativeB64Encode(data);
        } catch (Exception ex) {
            encodes = null;
        } catch (Error error) {
            encodes = null;
        }
        return encodes;
    }
    
    public static final String B64Encode(String str, String charsetName) {
        String encode = null;
        // Null or empty input or a null charset skips all work and returns null. An unsupported
        // charset name makes getBytes throw, and the catch below also turns that into null.
        if (null != str && str.length() > 0 && null != charsetName) {
            try {
                byte[] bytes = str.getBytes(charsetName);
                bytes = B64Encode(bytes);
                if (null != bytes) {
                    encode = new String(bytes, charsetName);
                }
                bytes = null;
            } catch (Exception ex) {
                encode = null;
            }
        }
        return encode;
    }
    
    public static final byte[] B64Decode(byte[] data) {
        byte[] decodes = null;
        try {
            decodes = ChiperEncrypt.nativeB64Decode(data);
        } catch (Exception ex) {
            decodes = null;
        } catch (Error error) {
            decodes = null;
        }
        return decodes;
    }
    
    public static final String B64Decode(String str, String charsetName) {
        String decode = null;
        if (null != str && str.length() > 0 && null != charsetName) {
            try {
                byte[] bytes = str.getBytes(charsetName);
                // On native failure this returns null, and so does this method.
                bytes = B64Decode(bytes);
                if (null != bytes) {
                    decode = new String(bytes, charsetName);
                }
                bytes = null;
            } catch (Exception ex) {
                decode = null;
            }
        }
        return decode;
    }
    
    /**
     * A result of 0 cannot be told apart from a native call that failed or a library that never
     * loaded.
     */
    public static final int B64GetVersion() {
        int ver = 0;
        try {
            ver = ChiperEncrypt.nativeB64GetVersion();
        } catch (Exception ex) {
            ver = 0;
        } catch (Error error) {
            ver = 0;
        }
        return ver;
    }
}
