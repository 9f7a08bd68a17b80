/*
 * Stand-in for the native library chiperencoder_v1_2_1, which is the maker's and can't be had here.
 * Written from its Java callers (ChiperEncrypt, Base64Encoder); the work is done by OpenSSL's
 * libcrypto. The AES keys and the RSA key pair are this stand-in's own: the receiver's RSA private
 * key is test data only.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/pem.h>
#include <openssl/rsa.h>

#define STAND_IN_VERSION 121

static const unsigned char AES_KEYS[2][16] = { "stand-in aes k01", "stand-in aes k02" };
static const unsigned char AES_IVS[2][16] = { "stand-in aes iv1", "stand-in aes iv2" };
static const char RSA_PUBLIC_KEY[] =
    "-----BEGIN PUBLIC KEY-----\n"
    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDAZ8kgKYqZFbIh4/AeKXOcTFv6\n"
    "/k6dCxlDaKuqc3fCsZZm4hNfRQY1Z9h1v3aAmR4LL7bLGC/ZGEfFIOP4e6Gi+PXI\n"
    "9jsfya1RuyzPP+Y255TC32k5gDsul0OBGbmZ6ACQSWfdoUAqy1LNJsHdJzl9c8TZ\n"
    "Hv3d8VxBrP9DCCqK6wIDAQAB\n"
    "-----END PUBLIC KEY-----\n";

/* the native state that the cipher calls use: set by nativeChiperInit, released by nativeChiperDestroy */
static EVP_PKEY *rsaKey;

/* a job reads len bytes from in and writes its result to out; it returns the result's length, or -1 */
typedef int (*Job)(const unsigned char *in, int len, unsigned char *out);

static size_t outSize(int len) {
    return (size_t) len * 2 + 256;
}

static int b64Encode(const unsigned char *in, int len, unsigned char *out) {
    return EVP_EncodeBlock(out, in, len);
}

static int b64Decode(const unsigned char *in, int len, unsigned char *out) {
    int pad = (len > 0 && in[len - 1] == '=') + (len > 1 && in[len - 2] == '=');
    if (len % 4 != 0 || memchr(in, '=', len - pad) != NULL) {
        return -1;
    }
    int n = EVP_DecodeBlock(out, in, len);
    return n < 0 ? -1 : n - pad;
}

static int aes(const unsigned char *in, int len, unsigned char *out, int version, int encrypt) {
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int n = 0;
    int last = 0;
    int ok = ctx != NULL
        && EVP_CipherInit_ex(ctx, EVP_aes_128_cbc(), NULL, AES_KEYS[version], AES_IVS[version], encrypt)
        && EVP_CipherUpdate(ctx, out, &n, in, len)
        && EVP_CipherFinal_ex(ctx, out + n, &last);
    EVP_CIPHER_CTX_free(ctx);
    return ok ? n + last : -1;
}

static int aesEncrypt(const unsigned char *in, int len, unsigned char *out) {
    return aes(in, len, out, 0, 1);
}

static int aesEncryptV2(const unsigned char *in, int len, unsigned char *out) {
    return aes(in, len, out, 1, 1);
}

static int aesDecrypt(const unsigned char *in, int len, unsigned char *out) {
    return aes(in, len, out, 0, 0);
}

/* runs first, then second on its result */
static int chain(Job first, Job second, const unsigned char *in, int len, unsigned char *out) {
    unsigned char *middle = malloc(outSize(len));
    int n = middle == NULL ? -1 : first(in, len, middle);
    n = n < 0 ? -1 : second(middle, n, out);
    free(middle);
    return n;
}

static int aesB64Encrypt(const unsigned char *in, int len, unsigned char *out) {
    return chain(aesEncrypt, b64Encode, in, len, out);
}

static int aesB64EncryptV2(const unsigned char *in, int len, unsigned char *out) {
    return chain(aesEncryptV2, b64Encode, in, len, out);
}

static int aesB64Decrypt(const unsigned char *in, int len, unsigned char *out) {
    return chain(b64Decode, aesDecrypt, in, len, out);
}

/* PKCS#1 v1.5 with the public key: encrypts, or recovers what the private key encrypted */
static int rsa(const unsigned char *in, int len, unsigned char *out, int encrypt) {
    EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new(rsaKey, NULL);
    size_t n = outSize(len);
    int ok = ctx != NULL
        && (encrypt ? EVP_PKEY_encrypt_init(ctx) : EVP_PKEY_verify_recover_init(ctx)) > 0
        && EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_PADDING) > 0
        && (encrypt ? EVP_PKEY_encrypt(ctx, out, &n, in, len)
                    : EVP_PKEY_verify_recover(ctx, out, &n, in, len)) > 0;
    EVP_PKEY_CTX_free(ctx);
    return ok ? (int) n : -1;
}

static int rsaEncrypt(const unsigned char *in, int len, unsigned char *out) {
    return rsa(in, len, out, 1);
}

static int rsaDecrypt(const unsigned char *in, int len, unsigned char *out) {
    return rsa(in, len, out, 0);
}

/* the byte-array in and out that every call shares: null for a null array, a failed job, or a
 * cipher call made without the native state */
static jbyteArray call(JNIEnv *env, jbyteArray data, Job job, int needsState) {
    if (data == NULL || (needsState && rsaKey == NULL)) {
        return NULL;
    }
    jsize len = (*env)->GetArrayLength(env, data);
    unsigned char *in = malloc(len + 1);
    unsigned char *out = malloc(outSize(len));
    jbyteArray result = NULL;
    int n = -1;
    if (in != NULL && out != NULL) {
        (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) in);
        n = job(in, len, out);
    }
    if (n >= 0 && (result = (*env)->NewByteArray(env, n)) != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, n, (jbyte *) out);
    }
    free(in);
    free(out);
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_baidu_util_ChiperEncrypt_nativeChiperInit(JNIEnv *env, jobject self) {
    if (rsaKey == NULL) {
        BIO *bio = BIO_new_mem_buf(RSA_PUBLIC_KEY, -1);
        rsaKey = bio == NULL ? NULL : PEM_read_bio_PUBKEY(bio, NULL, NULL, NULL);
        BIO_free(bio);
    }
    return rsaKey != NULL;
}

JNIEXPORT void JNICALL Java_com_baidu_util_ChiperEncrypt_nativeChiperDestroy(JNIEnv *env, jobject self) {
    EVP_PKEY_free(rsaKey);
    rsaKey = NULL;
}

JNIEXPORT jint JNICALL Java_com_baidu_util_ChiperEncrypt_nativeChiperGetVersion(JNIEnv *env, jobject self) {
    return STAND_IN_VERSION;
}

/* the JNI entry point of a native byte-array method; the static ones get their class as self */
#define NATIVE_CALL(method, job, needsState) \
    JNIEXPORT jbyteArray JNICALL Java_com_baidu_util_ChiperEncrypt_##method(JNIEnv *env, jobject self, \
            jbyteArray data) { \
        return call(env, data, job, needsState); \
    }

NATIVE_CALL(nativeAESEncrypt, aesEncrypt, 1)
NATIVE_CALL(nativeAESEncryptV2, aesEncryptV2, 1)
NATIVE_CALL(nativeAESDecrypt, aesDecrypt, 1)
NATIVE_CALL(nativeAESB64Encrypt, aesB64Encrypt, 1)
NATIVE_CALL(nativeAESB64EncryptV2, aesB64EncryptV2, 1)
NATIVE_CALL(nativeAESB64Decrypt, aesB64Decrypt, 1)
NATIVE_CALL(nativeRSAEncrypt, rsaEncrypt, 1)
NATIVE_CALL(nativeRSADecrypt, rsaDecrypt, 1)
NATIVE_CALL(nativeB64Encode, b64Encode, 0)
NATIVE_CALL(nativeB64Decode, b64Decode, 0)

JNIEXPORT jint JNICALL Java_com_baidu_util_ChiperEncrypt_nativeB64GetVersion(JNIEnv *env, jclass type) {
    return STAND_IN_VERSION;
}
