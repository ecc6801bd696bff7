/*
 * Stand-in for the engine's native library libllhsdk (System.loadLibrary("llhsdk") in
 * com.galnotra.sdk.base.jni.JniBridge), which the game ships and no registry serves. It holds the
 * native side of JniBridge's call* methods (UILessDomesticJniBridge inherits them) and of
 * sh.galvadex.hgame.IJavaInterface.msgCallback. Each call prints one line with its name and
 * arguments through Java's System.out.println, so what reaches the game can be read, and captured
 * by System.setOut.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Prints one formatted line with System.out.println. */
static void say(JNIEnv *env, const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    char *line = malloc((size_t) n + 1);
    if (line == NULL) {
        return;
    }
    va_start(ap, fmt);
    vsnprintf(line, (size_t) n + 1, fmt, ap);
    va_end(ap);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, printStream);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, system);
    free(line);
}

/* A malloc'd copy of a Java string, "null" for null; the caller frees it. */
static char *str(JNIEnv *env, jstring s)
{
    if (s == NULL) {
        return strdup("null");
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static const char *flag(jboolean b)
{
    return b ? "true" : "false";
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callLoginFinished(JNIEnv *env, jobject self,
        jboolean status, jint errorStatus, jstring errorMsg, jint loginType, jint authType, jstring uId, jstring openId)
{
    char *a = str(env, errorMsg), *b = str(env, uId), *c = str(env, openId);
    say(env, "[native] callLoginFinished status=%s errorStatus=%d errorMsg=%s loginType=%d authType=%d uId=%s openId=%s",
            flag(status), errorStatus, a, loginType, authType, b, c);
    free(a); free(b); free(c);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callBindFinished(JNIEnv *env, jobject self,
        jboolean status, jint errorStatus, jstring errorMsg, jint bindType, jint authType, jstring uId, jstring openId)
{
    char *a = str(env, errorMsg), *b = str(env, uId), *c = str(env, openId);
    say(env, "[native] callBindFinished status=%s errorStatus=%d errorMsg=%s bindType=%d authType=%d uId=%s openId=%s",
            flag(status), errorStatus, a, bindType, authType, b, c);
    free(a); free(b); free(c);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callVipGiftBagUpdate(JNIEnv *env, jobject self,
        jint remain)
{
    say(env, "[native] callVipGiftBagUpdate remain=%d", remain);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callPayFinished(JNIEnv *env, jobject self,
        jboolean status, jint errorStatus, jstring errorMsg, jint payStatus, jstring payMessage, jint paysource)
{
    char *a = str(env, errorMsg), *b = str(env, payMessage);
    say(env, "[native] callPayFinished status=%s errorStatus=%d errorMsg=%s payStatus=%d payMessage=%s paysource=%d",
            flag(status), errorStatus, a, payStatus, b, paysource);
    free(a); free(b);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callCSUnreadMsg(JNIEnv *env, jobject self,
        jint unreadCount)
{
    say(env, "[native] callCSUnreadMsg unreadCount=%d", unreadCount);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callLauchUrlUpdated(JNIEnv *env, jobject self,
        jstring newUrl)
{
    char *a = str(env, newUrl);
    say(env, "[native] callLauchUrlUpdated newUrl=%s", a);
    free(a);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callRegionResult(JNIEnv *env, jobject self,
        jstring region)
{
    char *a = str(env, region);
    say(env, "[native] callRegionResult region=%s", a);
    free(a);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callIdentified(JNIEnv *env, jobject self)
{
    say(env, "[native] callIdentified");
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callUserForbidden(JNIEnv *env, jobject self)
{
    say(env, "[native] callUserForbidden");
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callUserForbiddenV2(JNIEnv *env, jobject self,
        jstring banReason)
{
    char *a = str(env, banReason);
    say(env, "[native] callUserForbiddenV2 ban_reason=%s", a);
    free(a);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callSwitchFinished(JNIEnv *env, jobject self,
        jboolean status, jint errorStatus, jstring errorMsg, jint errorType, jint switchType, jstring uId, jstring openId)
{
    char *a = str(env, errorMsg), *b = str(env, uId), *c = str(env, openId);
    say(env, "[native] callSwitchFinished status=%s errorStatus=%d errorMsg=%s errorType=%d switchType=%d uId=%s openId=%s",
            flag(status), errorStatus, a, errorType, switchType, b, c);
    free(a); free(b); free(c);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callVerifyService(JNIEnv *env, jobject self,
        jboolean isVerify, jint result, jstring verifyData, jstring signId, jstring orderId)
{
    char *a = str(env, verifyData), *b = str(env, signId), *c = str(env, orderId);
    say(env, "[native] callVerifyService isVerify=%s result=%d verify_data=%s signId=%s orderId=%s",
            flag(isVerify), result, a, b, c);
    free(a); free(b); free(c);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callUserDoInProtocolView(JNIEnv *env, jobject self,
        jboolean confirmFlag)
{
    say(env, "[native] callUserDoInProtocolView confirm_flag=%s", flag(confirmFlag));
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callDeviceScore(JNIEnv *env, jobject self,
        jstring openId)
{
    char *a = str(env, openId);
    say(env, "[native] callDeviceScore openId=%s", a);
    free(a);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callGoogleAidReceived(JNIEnv *env, jobject self,
        jstring aId)
{
    char *a = str(env, aId);
    say(env, "[native] callGoogleAidReceived aId=%s", a);
    free(a);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callQuerySkusResult(JNIEnv *env, jobject self,
        jstring skuItems, jstring notFoundIds)
{
    char *a = str(env, skuItems), *b = str(env, notFoundIds);
    say(env, "[native] callQuerySkusResult skuItems=%s notFoundIds=%s", a, b);
    free(a); free(b);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callFbFriendsQueried(JNIEnv *env, jobject self,
        jboolean status, jint datastoreId, jstring errCode, jint callerFbOpenId, jboolean params, jstring friends)
{
    char *a = str(env, errCode), *b = str(env, friends);
    say(env, "[native] callFbFriendsQueried status=%s datastore_id=%d errCode=%s caller_fb_open_id=%d params=%s friends=%s",
            flag(status), datastoreId, a, callerFbOpenId, flag(params), b);
    free(a); free(b);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callFbAppInviteResult(JNIEnv *env, jobject self,
        jboolean success, jint code, jstring errorCode)
{
    char *a = str(env, errorCode);
    say(env, "[native] callFbAppInviteResult fb_app_invite_success=%s code=%d error_code=%s", flag(success), code, a);
    free(a);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callDiagnosePageFinish(JNIEnv *env, jobject self,
        jstring pageId)
{
    char *a = str(env, pageId);
    say(env, "[native] callDiagnosePageFinish pageId=%s", a);
    free(a);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callDiagnoseProgress(JNIEnv *env, jobject self,
        jint progress, jstring currentPageId)
{
    char *a = str(env, currentPageId);
    say(env, "[native] callDiagnoseProgress progress=%d currentPageId=%s", progress, a);
    free(a);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callDiagnoseError(JNIEnv *env, jobject self,
        jstring errorCode, jstring errorMsg)
{
    char *a = str(env, errorCode), *b = str(env, errorMsg);
    say(env, "[native] callDiagnoseError errorCode=%s errorMsg=%s", a, b);
    free(a); free(b);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callDiagnoseComplete(JNIEnv *env, jobject self,
        jstring code, jstring hLevel, jstring desc)
{
    char *a = str(env, code), *b = str(env, hLevel), *c = str(env, desc);
    say(env, "[native] callDiagnoseComplete code=%s hLevel=%s desc=%s", a, b, c);
    free(a); free(b); free(c);
}

/* static native in IJavaInterface: the class comes in place of an instance. */
JNIEXPORT void JNICALL Java_sh_galvadex_hgame_IJavaInterface_msgCallback(JNIEnv *env, jclass cls,
        jstring event, jstring msg1, jstring msg2, jstring msg3, jstring msg4)
{
    char *a = str(env, event), *b = str(env, msg1), *c = str(env, msg2), *d = str(env, msg3), *e = str(env, msg4);
    say(env, "[native] msgCallback event=%s msg1=%s msg2=%s msg3=%s msg4=%s", a, b, c, d, e);
    free(a); free(b); free(c); free(d); free(e);
}
