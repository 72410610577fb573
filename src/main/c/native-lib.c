/*
 * native-lib: the two natives that MainActivity calls.
 * getDIR() returns the base address of the app's server. It is read from the system property
 * "app.dir", else the environment variable APP_DIR, so a run points it at a server on this
 * machine; with neither set it returns "" and every fetch fails.
 * geturl(s) returns its argument unchanged: the station list carries plain URLs.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL
Java_in_solravel_allgurbaniradio_MainActivity_getDIR(JNIEnv *env, jclass cls) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get,
                                                             (*env)->NewStringUTF(env, "app.dir"));
    if (value != NULL) return value;
    const char *dir = getenv("APP_DIR");
    return (*env)->NewStringUTF(env, dir != NULL ? dir : "");
}

JNIEXPORT jstring JNICALL
Java_in_solravel_allgurbaniradio_MainActivity_geturl(JNIEnv *env, jclass cls, jstring s) {
    return s;
}
