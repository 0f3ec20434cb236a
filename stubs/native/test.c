/* Stand-in for the robot-cloud client library libtest.so (QH SDK, not in the tree): each native that
 * com.cysatro.bot.NetApi declares and the app calls is handed on to qhsdk.RobotCloud (stubs/java),
 * the in-memory robot cloud, with the NetApi object first; it answers through NetApi.showRecv. */
#include <jni.h>
#include <stdarg.h>

#define API "Lcom/cysatro/bot/NetApi;"
#define STR "Ljava/lang/String;"

static jint call(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cloud = (*env)->FindClass(env, "qhsdk/RobotCloud");
    if (cloud == NULL)
        return -1;
    jmethodID method = (*env)->GetStaticMethodID(env, cloud, name, sig);
    if (method == NULL)
        return -1;
    va_list args;
    va_start(args, sig);
    jint ret = (*env)->CallStaticIntMethodV(env, cloud, method, args);
    va_end(args);
    (*env)->DeleteLocalRef(env, cloud);
    return ret;
}

#define NATIVE(name) JNIEXPORT jint JNICALL Java_com_cysatro_bot_NetApi_##name

NATIVE(QHInit)(JNIEnv *env, jobject api, jstring imei)
{ return call(env, "QHInit", "(" API STR ")I", api, imei); }

NATIVE(getUID)(JNIEnv *env, jobject api)
{ return call(env, "getUID", "(" API ")I", api); }

NATIVE(getStatus)(JNIEnv *env, jobject api)
{ return call(env, "getStatus", "(" API ")I", api); }

NATIVE(onGetRegPhoneCode)(JNIEnv *env, jobject api, jstring account, jstring token, jint type)
{ return call(env, "onGetRegPhoneCode", "(" API STR STR "I)I", api, account, token, type); }

NATIVE(onReg)(JNIEnv *env, jobject api, jstring account, jstring pwd, jstring nick, jstring code, jint type)
{ return call(env, "onReg", "(" API STR STR STR STR "I)I", api, account, pwd, nick, code, type); }

NATIVE(onGetResetPwdPhoneCode)(JNIEnv *env, jobject api, jstring account)
{ return call(env, "onGetResetPwdPhoneCode", "(" API STR ")I", api, account); }

NATIVE(onResetPwd)(JNIEnv *env, jobject api, jstring account, jstring pwd, jstring code, jstring type)
{ return call(env, "onResetPwd", "(" API STR STR STR STR ")I", api, account, pwd, code, type); }

NATIVE(onGetLoginCode)(JNIEnv *env, jobject api, jstring account)
{ return call(env, "onGetLoginCode", "(" API STR ")I", api, account); }

NATIVE(onGetLoginByIdentify)(JNIEnv *env, jobject api, jstring identify, jstring account)
{ return call(env, "onGetLoginByIdentify", "(" API STR STR ")I", api, identify, account); }

NATIVE(onLogin)(JNIEnv *env, jobject api, jstring account, jstring pwd, jstring type)
{ return call(env, "onLogin", "(" API STR STR STR ")I", api, account, pwd, type); }

NATIVE(onStopLogin)(JNIEnv *env, jobject api)
{ return call(env, "onStopLogin", "(" API ")I", api); }

NATIVE(onLogout)(JNIEnv *env, jobject api)
{ return call(env, "onLogout", "(" API ")I", api); }

NATIVE(getUidByAccount)(JNIEnv *env, jobject api, jstring account, jstring expand, jlong seq)
{ return call(env, "getUidByAccount", "(" API STR STR "J)I", api, account, expand, seq); }

NATIVE(friendDelete)(JNIEnv *env, jobject api, jint uid, jlong seq)
{ return call(env, "friendDelete", "(" API "IJ)I", api, uid, seq); }

NATIVE(onGetFriendList)(JNIEnv *env, jobject api, jint seq)
{ return call(env, "onGetFriendList", "(" API "I)I", api, seq); }

NATIVE(onGetFriendBaseInfo)(JNIEnv *env, jobject api, jintArray uids, jint seq)
{ return call(env, "onGetFriendBaseInfo", "(" API "[II)I", api, uids, seq); }

NATIVE(friendGetOfflineAddMsgs)(JNIEnv *env, jobject api, jlong seq)
{ return call(env, "friendGetOfflineAddMsgs", "(" API "J)I", api, seq); }

NATIVE(friendDelOfflineAddMsgs)(JNIEnv *env, jobject api, jintArray msgIds, jlong seq)
{ return call(env, "friendDelOfflineAddMsgs", "(" API "[IJ)I", api, msgIds, seq); }

NATIVE(friendResponseAdd)(JNIEnv *env, jobject api, jint askUid, jint devUid, jint answer, jint msgId, jlong permission, jlong seq)
{ return call(env, "friendResponseAdd", "(" API "IIIIJJ)I", api, askUid, devUid, answer, msgId, permission, seq); }

NATIVE(onSendSettingCMD)(JNIEnv *env, jobject api, jint peer, jstring data, jint type, jint seq)
{ return call(env, "onSendSettingCMD", "(" API "I" STR "II)I", api, peer, data, type, seq); }

NATIVE(onSendPostCMD)(JNIEnv *env, jobject api, jint peer, jstring data, jint type, jint seq)
{ return call(env, "onSendPostCMD", "(" API "I" STR "II)I", api, peer, data, type, seq); }

NATIVE(onOpenVideo)(JNIEnv *env, jobject api, jint peer, jstring session)
{ return call(env, "onOpenVideo", "(" API "I" STR ")I", api, peer, session); }

JNIEXPORT void JNICALL Java_com_cysatro_bot_NetApi_onCloseVideo(JNIEnv *env, jobject api)
{ call(env, "onCloseVideo", "(" API ")I", api); }
