/*
 * Stand-in for the game's native library (libapp.so), which is built from the game's C++ and is
 * not part of this repository. It implements only the natives that the Java side calls, and writes
 * what reached it to android.util.Log under the tag "app". The Growth Push ids come from the Java
 * system properties growthpush.application_id, growthpush.credential_id and growthpush.development.
 */
#include <jni.h>
#include <stdio.h>
#include <strings.h>

static int sound_paused = 0;

static void log_line(JNIEnv *env, const char *message)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "app"), (*env)->NewStringUTF(env, message));
}

static jstring property(JNIEnv *env, const char *name)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring)(*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, ""));
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    char message[512];
    snprintf(message, sizeof message, "%s = \"%s\"", name, text);
    (*env)->ReleaseStringUTFChars(env, value, text);
    log_line(env, message);
    return value;
}

JNIEXPORT void JNICALL Java_net_torbetec_toybox_AppActivity_initCricket(JNIEnv *env, jobject activity)
{
    log_line(env, "AppActivity.initCricket");
}

JNIEXPORT jstring JNICALL Java_net_torbetec_toybox_GrowthPushManager_getApplicationId(JNIEnv *env, jclass type)
{
    return property(env, "growthpush.application_id");
}

JNIEXPORT jstring JNICALL Java_net_torbetec_toybox_GrowthPushManager_getCredentialId(JNIEnv *env, jclass type)
{
    return property(env, "growthpush.credential_id");
}

JNIEXPORT jboolean JNICALL Java_net_torbetec_toybox_GrowthPushManager_isDevelopment(JNIEnv *env, jclass type)
{
    jstring value = property(env, "growthpush.development");
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    jboolean development = strcasecmp(text, "true") == 0;
    (*env)->ReleaseStringUTFChars(env, value, text);
    return development;
}

JNIEXPORT jboolean JNICALL Java_net_torbetec_toybox_SoundBridge_isSoundPaused(JNIEnv *env, jclass type)
{
    log_line(env, sound_paused ? "SoundBridge.isSoundPaused -> true" : "SoundBridge.isSoundPaused -> false");
    return sound_paused;
}

JNIEXPORT void JNICALL Java_net_torbetec_toybox_SoundBridge_setMusicActive(JNIEnv *env, jclass type, jboolean active)
{
    sound_paused = 0;
    log_line(env, active ? "SoundBridge.setMusicActive(true)" : "SoundBridge.setMusicActive(false)");
}

JNIEXPORT void JNICALL Java_net_torbetec_toybox_SoundBridge_onPause(JNIEnv *env, jclass type)
{
    sound_paused = 1;
    log_line(env, "SoundBridge.onPause");
}

JNIEXPORT void JNICALL Java_net_torbetec_toybox_ToyboxApplication_releaseMemoryNative(JNIEnv *env, jobject application)
{
    log_line(env, "ToyboxApplication.releaseMemoryNative");
}

JNIEXPORT void JNICALL Java_net_torbetec_cocos2dx_network_Reachability_onStatusChanged(JNIEnv *env, jclass type, jint status)
{
    char message[64];
    snprintf(message, sizeof message, "Reachability.onStatusChanged(%d)", (int)status);
    log_line(env, message);
}
