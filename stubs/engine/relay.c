/*
 * Stand-in for libEnvRelay.so, the game engine (see engine.h): the game's answers from the SDK
 * bridge, the start-up statistics, video events and the text typed into the GL view.
 */
#include "engine.h"

#define INT_CALL(cls, name) \
JNIEXPORT void JNICALL Java_com_tq_##cls##_##name(JNIEnv *env, jclass c, jint n) \
{ \
    engine_log(env, #name "(%d)", n); \
}

INT_CALL(my_MyNdlhAPI, nativeOnInitResult)
INT_CALL(my_MyNdlhAPI, nativeOnLogout)
INT_CALL(my_MyNdlhAPI, nativeOnRecharge)
INT_CALL(my_MyNdlhAPI, nativeOnOpenShare)
INT_CALL(my_MyNdlhAPI, nativeOnOpenScore)
INT_CALL(impt_RelayNative, TrySendMsgUserPercentCoversion)
INT_CALL(impt_RelayNative, SetFullResPackage)
INT_CALL(impt_RelayNative, OnPlayVideoEvent)

JNIEXPORT void JNICALL Java_com_tq_my_MyNdlhAPI_nativeOnLogin(JNIEnv *env, jclass c, jint res, jint server, jstring productId, jstring productName, jstring userName, jstring token, jstring userId)
{
    char b[5][512];
    engine_log(env, "nativeOnLogin(%d,%d,%s,%s,%s,%s,%s)", res, server, S(0, productId), S(1, productName), S(2, userName), S(3, token), S(4, userId));
}

JNIEXPORT void JNICALL Java_com_tq_my_MyNdlhAPI_nativeOnLocaleProductOK(JNIEnv *env, jclass c, jint res, jstring info)
{
    char b[1][4096];
    engine_log(env, "nativeOnLocaleProductOK(%d,%s)", res, S(0, info));
}

JNIEXPORT void JNICALL Java_com_tq_my_MyNdlhAPI_nativeOnExtraData(JNIEnv *env, jclass c, jint res, jstring data)
{
    char b[1][4096];
    engine_log(env, "nativeOnExtraData(%d,%s)", res, S(0, data));
}

JNIEXPORT void JNICALL Java_com_tq_edit_Cocos2dxGLSurfaceView_nativeInsertText(JNIEnv *env, jclass c, jstring text, jint flag)
{
    char b[1][4096];
    engine_log(env, "insertText(%s,%d)", S(0, text), flag);
}
