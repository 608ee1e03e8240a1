/*
 * Stand-in for libEnvRelayUpdate.so, the engine's updater (see engine.h). nativeInitUpdate
 * drives the update to its end: full progress, then MyUpdateDialog.startGame(). Update prompts
 * are closed (nativeOnConfirm answers 1) and the libraries' version is written (answers 1).
 */
#include "engine.h"

JNIEXPORT void JNICALL Java_com_tq_my_MyUpdateDialog_setJNIEnv(JNIEnv *env, jobject thiz, jstring cls, jobject obj, jstring pkg, jstring channel)
{
    char b[3][512];
    engine_log(env, "setJNIEnv(%s,%s,%s)", S(0, cls), S(1, pkg), S(2, channel));
}

JNIEXPORT void JNICALL Java_com_tq_my_MyUpdateDialog_setMetaData(JNIEnv *env, jobject thiz, jint recharge, jint loginOffNetwork, jint switchAccount, jint exitDlg, jstring channel, jstring key)
{
    char b[2][512];
    engine_log(env, "setMetaData(%d,%d,%d,%d,%s,%s)", recharge, loginOffNetwork, switchAccount, exitDlg, S(0, channel), S(1, key));
}

JNIEXPORT void JNICALL Java_com_tq_my_MyUpdateDialog_setUpBreakpad(JNIEnv *env, jobject thiz, jstring path)
{
    char b[1][512];
    engine_log(env, "setUpBreakpad(%s)", S(0, path));
}

JNIEXPORT void JNICALL Java_com_tq_my_MyUpdateDialog_InitSystemInfo(JNIEnv *env, jclass cls, jstring appVer, jstring mac, jstring model, jstring os, jstring id, jstring ip, jstring imei, jstring imsi, jstring net, jstring iccid)
{
    char b[10][256];
    engine_log(env, "InitSystemInfo(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s)", S(0, appVer), S(1, mac), S(2, model), S(3, os),
               S(4, id), S(5, ip), S(6, imei), S(7, imsi), S(8, net), S(9, iccid));
}

JNIEXPORT void JNICALL Java_com_tq_my_MyUpdateDialog_nativeInitUpdate(JNIEnv *env, jobject thiz, jstring path)
{
    char b[1][512];
    engine_log(env, "nativeInitUpdate(%s)", S(0, path));
    jclass cls = (*env)->GetObjectClass(env, thiz);
    (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "setProgressBar", "(II)V"), 100, 100);
    (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "startGame", "()V"));
}

JNIEXPORT jint JNICALL Java_com_tq_my_MyUpdateDialog_nativeOnConfirm(JNIEnv *env, jobject thiz, jint type, jint result)
{
    engine_log(env, "nativeOnConfirm(%d,%d)", type, result);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_tq_my_MyUpdateDialog_nativeWriteLibsVersion(JNIEnv *env, jobject thiz)
{
    engine_log(env, "nativeWriteLibsVersion()");
    return 1;
}
