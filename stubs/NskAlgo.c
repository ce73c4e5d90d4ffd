/*
 * Stand-in for the vendor's native library NskAlgo, which can't be had here: it only lets
 * com.obrozo.AlgoSdk.NskAlgoSdk load and run, and computes no algorithm. Every native answers
 * plainly; start, pause and stop report the new state through NskAlgoSdkStateChangeListener, as
 * the library calls back into Java. It accepts no licence, so NskAlgoInit always refuses.
 */
#include <jni.h>

#define STANDIN_LICENCE_REFUSED -1

#define STATE_RUNNING 1
#define STATE_PAUSED 2
#define STATE_STOPPED 3
#define REASON_BY_USER 0

static jint report_state(JNIEnv *env, jclass cls, jint state) {
    jmethodID listener = (*env)->GetStaticMethodID(env, cls, "NskAlgoSdkStateChangeListener", "(II)V");
    if (listener == NULL) {
        return -1;
    }
    (*env)->CallStaticVoidMethod(env, cls, listener, state, REASON_BY_USER);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_obrozo_AlgoSdk_NskAlgoSdk_NskAlgoInit(JNIEnv *env, jclass cls, jint flags, jstring licenceFilePath) {
    return STANDIN_LICENCE_REFUSED;
}

JNIEXPORT jint JNICALL Java_com_obrozo_AlgoSdk_NskAlgoSdk_NskAlgoUninit(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_obrozo_AlgoSdk_NskAlgoSdk_NskAlgoSdkVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in SDK 0");
}

JNIEXPORT jstring JNICALL Java_com_obrozo_AlgoSdk_NskAlgoSdk_NskAlgoAlgoVersion(JNIEnv *env, jclass cls, jint algoType) {
    return (*env)->NewStringUTF(env, "stand-in algorithm 0");
}

JNIEXPORT jint JNICALL Java_com_obrozo_AlgoSdk_NskAlgoSdk_NskAlgoStart(JNIEnv *env, jclass cls, jboolean loadCalibrateData) {
    return report_state(env, cls, STATE_RUNNING);
}

JNIEXPORT jint JNICALL Java_com_obrozo_AlgoSdk_NskAlgoSdk_NskAlgoStop(JNIEnv *env, jclass cls) {
    return report_state(env, cls, STATE_STOPPED);
}

JNIEXPORT jint JNICALL Java_com_obrozo_AlgoSdk_NskAlgoSdk_NskAlgoPause(JNIEnv *env, jclass cls) {
    return report_state(env, cls, STATE_PAUSED);
}

JNIEXPORT jint JNICALL Java_com_obrozo_AlgoSdk_NskAlgoSdk_NskAlgoDataStream(JNIEnv *env, jclass cls, jint dataType, jshortArray data, jint length) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_obrozo_AlgoSdk_NskAlgoSdk_NskAlgoSetConfig(JNIEnv *env, jclass cls, jint algoType, jobject config) {
    return 0;
}
