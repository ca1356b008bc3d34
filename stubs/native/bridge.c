/*
 * Stand-in for the app's native library "bridge" (jni/JNIUtils), which is not available here.
 * getSign: a sign computed from its three inputs (64-bit FNV-1a of each, as hex).
 * checkSign: the app's signature (tamper) check; this stand-in has no certificate to compare
 *   with, so it always refuses.
 * encode/decodeBehaviorData, encodeContactsInfo: a reversible Base64 encoding of the text.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static unsigned long long fnv(unsigned long long h, const char *s) {
    for (; s && *s; s++) { h ^= (unsigned char) *s; h *= 1099511628211ULL; }
    return h;
}

JNIEXPORT jstring JNICALL Java_com_ixlelor_bluecollarloan_jni_JNIUtils_getSign(
        JNIEnv *env, jclass cls, jstring a, jstring b, jstring c) {
    jstring in[3] = {a, b, c};
    unsigned long long h = 14695981039346656037ULL;
    char out[64];
    int i;
    for (i = 0; i < 3; i++) {
        if (in[i] == NULL) continue;
        const char *s = (*env)->GetStringUTFChars(env, in[i], NULL);
        h = fnv(h, s);
        h = fnv(h, "|");
        (*env)->ReleaseStringUTFChars(env, in[i], s);
    }
    snprintf(out, sizeof out, "%016llx", h);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jboolean JNICALL Java_com_ixlelor_bluecollarloan_jni_JNIUtils_checkSign(
        JNIEnv *env, jclass cls, jobject context) {
    return JNI_FALSE;
}

static jstring encode(JNIEnv *env, jstring str) {
    if (str == NULL) return NULL;
    const char *s = (*env)->GetStringUTFChars(env, str, NULL);
    size_t n = strlen(s), i, o = 0;
    char *out = malloc(4 * (n / 3 + 1) + 1);
    for (i = 0; i < n; i += 3) {
        unsigned v = (unsigned char) s[i] << 16;
        if (i + 1 < n) v |= (unsigned char) s[i + 1] << 8;
        if (i + 2 < n) v |= (unsigned char) s[i + 2];
        out[o++] = B64[(v >> 18) & 63];
        out[o++] = B64[(v >> 12) & 63];
        out[o++] = i + 1 < n ? B64[(v >> 6) & 63] : '=';
        out[o++] = i + 2 < n ? B64[v & 63] : '=';
    }
    out[o] = 0;
    (*env)->ReleaseStringUTFChars(env, str, s);
    jstring r = (*env)->NewStringUTF(env, out);
    free(out);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_ixlelor_bluecollarloan_jni_JNIUtils_encodeBehaviorData(
        JNIEnv *env, jclass cls, jstring str) {
    return encode(env, str);
}

JNIEXPORT jstring JNICALL Java_com_ixlelor_bluecollarloan_jni_JNIUtils_encodeContactsInfo(
        JNIEnv *env, jclass cls, jstring str) {
    return encode(env, str);
}

JNIEXPORT jstring JNICALL Java_com_ixlelor_bluecollarloan_jni_JNIUtils_decodeBehaviorData(
        JNIEnv *env, jclass cls, jstring str) {
    if (str == NULL) return NULL;
    const char *s = (*env)->GetStringUTFChars(env, str, NULL);
    size_t n = strlen(s), i, o = 0;
    char *out = malloc(n + 1);
    unsigned v = 0;
    int bits = 0;
    for (i = 0; i < n; i++) {
        const char *p = strchr(B64, s[i]);
        if (s[i] == '=' || p == NULL) continue;
        v = (v << 6) | (unsigned) (p - B64);
        bits += 6;
        if (bits >= 8) { bits -= 8; out[o++] = (char) ((v >> bits) & 0xFF); }
    }
    out[o] = 0;
    (*env)->ReleaseStringUTFChars(env, str, s);
    jstring r = (*env)->NewStringUTF(env, out);
    free(out);
    return r;
}
