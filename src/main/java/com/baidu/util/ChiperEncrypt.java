/*
 * Java front end to a native cipher library. A static initializer loads the library once, when the
 * class is initialized, and each public cipher method forwards to a private or protected native
 * method. Each of these wrappers turns any Exception or Error into null, false or 0 instead of
 * propagating it. Each instance also holds a SHA-1 MessageDigest, created in the constructor and
 * used for hashing without native code. The String overloads use the same charset round trip as
 * Base64Encoder.
 */
package com.baidu.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ChiperEncrypt {
    
    private static final String HASH_SHA1_ALGORITHM = "SHA-1";

    static {
        // A load failure is swallowed here, so the class still initializes. The problem only
        // surfaces later, when a native method throws UnsatisfiedLinkError, and each native
        // wrapper catches that as an Error.
        try {
            System.loadLibrary("chiperencoder_v1_2_1");
        } catch (Exception ex) {
        } catch (Error error) {
        }
    }
    
    /**
     * Per-instance digest, left null if no SHA-1 provider is found; in that case encryptBySHA1
     * returns null instead of a hash.
     */
    private MessageDigest sha1Util;
    
    public ChiperEncrypt() {
        initSha1Param();
    }
    
    private void initSha1Param() {
        try {
            sha1Util = MessageDigest.getInstance(HASH_SHA1_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            sha1Util = null;
        }
    }
    
    /**
     * Returns true only when the native init reports success. False covers both a native refusal
     * and a missing library. Synchronized with ChiperDestroy, so on one instance an init and a
     * destroy never run at the same time.
     */
    public final synchronized boolean ChiperInit() {
        boolean succ = false;
        try {
            succ = nativeChiperInit();
        } catch (Exception ex) {
            succ = false;
        } catch (Error error) {
            succ = false;
        }
        return succ;
    }

    /**
     * Failures of the native teardown are discarded, so the caller gets no sign of whether it
     * worked.
     */
    public final synchronized void ChiperDestroy() {
        try {
            nativeChiperDestroy();
        } catch (Exception ex) {
        } catch (Error error) {
        }
    }
    
    /**
     * Not synchronized, unlike init and destroy; 0 also stands for a failed call.
     */
    public final int ChiperGetVersion() {
        int ver = 0;
        try {
            ver = nativeChiperGetVersion();
        } catch (Exception ex) {
            ver = 0;
        } catch (Error error) {
            ver = 0;
        }
        return ver;
    }

    /**
     * Like the Base64 wrappers, every cipher wrapper returns null on failure.
     */
    public final byte[] AESEncrypt(byte[] data) {
        byte[] encode = null;
        try {
            encode = nativeAESEncrypt(data);
        } catch (Exception ex) {
            encode = null;
        } catch (Error error) {
            encode = null;
        }
        return encode;
    }
    
    public final byte[] AESEncryptV2(byte[] data) {
        byte[] encode = null;
        try {
            encode = nativeAESEncryptV2(data);
        } catch (Exception ex) {
            encode = null;
        } catch (Error error) {
            encode = null;
        }
        return encode;
    }

    public final byte[] AESDecrypt(byte[] data) {
        byte[] decode = null;
        try {
            decode = nativeAESDecrypt(data);
        } catch (Exception ex) {
            decode = null;
        } catch (Error error) {
            decode = null;
        }
        return decode;
    }
    
    public final byte[] AESB64Encrypt(byte[] data) {
        byte[] encode = null;
        try {
            encode = nativeAESB64Encrypt(data);
        } catch (Exception ex) {
            encode = null;
        } catch (Error error) {
            encode = null;
        }
        return encode;
    }
    
    public final String AESB64Encrypt(String str, String charsetName) {
        String encrypt = null;
        // Null or empty text or a null charset returns null without touching native code. An
        // unsupported charset throws inside getBytes, and the catch turns that into null.
        if (null != str && str.length() > 0 && null != charsetName) {
            try {
                byte[] bytes = str.getBytes(charsetName);
                // Resolves to the byte-array overload, so a null from the native side leaves
                // encrypt null.
                bytes = AESB64Encrypt(bytes);
                if (null != bytes) {
                    encrypt = new String(bytes, charsetName);
                }
                bytes = null;
            } catch (Exception ex) {
                encrypt = null;
            }
        }
        return encrypt;
    }

    public final byte[] AESB64EncryptV2(byte[] data) {
        byte[] encode = null;
        try {
            encode = nativeAESB64EncryptV2(data);
        } catch (Exception ex) {
            encode = null;
        } catch (Error error) {
            encode = null;
        }
        return encode;
    }

    public final String AESB64EncryptV2(String str, String charsetName) {
        String encrypt = null;
        if (null != str && str.length() > 0 && null != charsetName) {
            try {
                byte[] bytes = str.getBytes(charsetName);
                // Same flow as AESB64Encrypt(String, String), but it goes through the V2 native
                // routine.
                bytes = AESB64EncryptV2(bytes);
                if (null != bytes) {
                    encrypt = new String(bytes, charsetName);
                }
                bytes = null;
            } catch (Exception ex) {
                encrypt = null;
            }
        }
        return encrypt;
    }

    public final byte[] AESB64Decrypt(byte[] data) {
        byte[] decode = null;
        try {
            decode = nativeAESB64Decrypt(data);
        } catch (Exception ex) {
            decode = null;
        } catch (Error error) {
            decode = null;
        }
        return decode;
    }
    
    public final String AESB64Decrypt(String str, String charsetName) {
        String decrypt = null;
        if (null != str && str.length() > 0 && null != charsetName) {
            try {
                byte[] bytes = str.getBytes(charsetName);
                // A null decrypt result, for example on input the native side rejects, makes the
                // whole method return null.
                bytes = AESB64Decrypt(bytes);
                if (null != bytes) {
                    decrypt = new String(bytes, charsetName);
                }
                bytes = null;
            } catch (Exception ex) {
                decrypt = null;
            }
        }
        return decrypt;
    }
    
    public final byte[] RSAEncrypt(byte[] data) {
        byte[] encode = null;
        try {
            encode = nativeRSAEncrypt(data);
        } catch (Exception ex) {
            encode = null;
        } catch (Error error) {
            encode = null;
        }
        return encode;
    }
    
    public final byte[] encryptBySHA1(byte[] originalBytes) {
        if (null != sha1Util) {
            // digest() resets the MessageDigest after producing the 20-byte SHA-1 value, so each
            // call hashes only its own argument.
            sha1Util.update(originalBytes);
            return sha1Util.digest();
        }
        return null;
    }
    
    public final boolean isSha1ValueEqual(byte[] digesta, byte[] digestb) {
        // Compares the two arrays byte by byte. Arrays of different lengths give false.
        return MessageDigest.isEqual(digesta, digestb);
    }
    
    /**
     * Forwards to nativeRSADecrypt and, like the other wrappers, returns null on any Exception or
     * Error.
     */
    public final byte[] decryptByRSAPublic(byte[] data) {
        byte[] decode = null;
        try {
            decode = nativeRSADecrypt(data);
        } catch (Exception ex) {
            decode = null;
        } catch (Error error) {
            decode = null;
        }
        return decode;
    }

    // ==================== inner call functions
    private final native boolean nativeChiperInit();
    private final native void nativeChiperDestroy();
    private final native int nativeChiperGetVersion();
    private final native byte[] nativeAESEncrypt(byte[] data);
    private final native byte[] nativeAESEncryptV2(byte[] data);
    private final native byte[] nativeAESDecrypt(byte[] data);
    private final native byte[] nativeAESB64Encrypt(byte[] data);
    private final native byte[] nativeAESB64EncryptV2(byte[] data);
    private final native byte[] nativeAESB64Decrypt(byte[] data);
    private final native byte[] nativeRSAEncrypt(byte[] data);
    private final native byte[] nativeRSADecrypt(byte[] data);
    private final native byte[] nativeRSAPrivateEncrypt(byte[] data);

    // ==============================inner call functions
    protected static final native byte[] nativeB64Encode(byte[] data);
    protected static final native byte[] nativeB64Decode(byte[] data);
    protected static final native int nativeB64GetVersion();
}
