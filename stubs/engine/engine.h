/*
 * Stand-in for the game engine's native libraries (the cocos2d-x game is not in this tree).
 * Each JNI entry records the call it receives with android.util.Log under the tag "Engine",
 * as "name(arg,arg,...)", so that a run reads them back (Robolectric's ShadowLog).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static void engine_log(JNIEnv *env, const char *fmt, ...)
{
    char buf[8192];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "Engine"), (*env)->NewStringUTF(env, buf));
}

/* Copies a Java string into buf ("null" for null) and returns buf. */
static const char *engine_str(JNIEnv *env, jstring s, char *buf, size_t size)
{
    if (s == NULL) {
        snprintf(buf, size, "null");
        return buf;
    }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return buf;
}

#define S(i, s) engine_str(env, s, b[i], sizeof b[i])
