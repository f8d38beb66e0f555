/*
 * Stand-in for the native game library libgame.so (the Cocos2d-x game itself is not in the tree).
 * One function per `native` method that the Java side declares for it; each prints its name and
 * arguments to stdout. The network loop asks for a 0.05 s interval and ends after its first pass.
 */
#include <jni.h>
#include <stdio.h>

static void print_string(JNIEnv *env, jstring value)
{
    if (value == NULL) {
        printf("null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    printf("\"%s\"", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void call_string(JNIEnv *env, const char *name, jstring value)
{
    printf("libgame: %s(", name);
    print_string(env, value);
    printf(")\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_cybelix_game_android_app_ClientBaseNativeLib_callbackSelectImageResult(JNIEnv *env, jclass cls, jstring path)
{
    call_string(env, "callbackSelectImageResult", path);
}

JNIEXPORT void JNICALL Java_com_cybelix_game_android_app_ClientBaseNativeLib_onPushActionImple(JNIEnv *env, jclass cls, jstring params)
{
    call_string(env, "onPushActionImple", params);
}

JNIEXPORT void JNICALL Java_com_cybelix_game_android_app_ClientBaseNativeLib_sendClientIDToServer(JNIEnv *env, jclass cls, jstring data)
{
    call_string(env, "sendClientIDToServer", data);
}

JNIEXPORT jfloat JNICALL Java_com_cybelix_game_client_network_NetworkThread_nativeOnInit(JNIEnv *env, jobject self, jlong handle)
{
    printf("libgame: nativeOnInit(%lld)\n", (long long) handle);
    fflush(stdout);
    return 0.05f;
}

JNIEXPORT jboolean JNICALL Java_com_cybelix_game_client_network_NetworkThread_nativeOnLoop(JNIEnv *env, jobject self, jlong handle, jfloat dt)
{
    printf("libgame: nativeOnLoop(%lld, %f)\n", (long long) handle, dt);
    fflush(stdout);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_cybelix_game_client_network_NetworkThread_nativeOnFinish(JNIEnv *env, jobject self, jlong handle)
{
    printf("libgame: nativeOnFinish(%lld)\n", (long long) handle);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_cybelix_game_client_payment_PaymentNativeExports_onPaymentProviderSelected(JNIEnv *env, jclass cls, jint providerId)
{
    printf("libgame: onPaymentProviderSelected(%d)\n", providerId);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_cybelix_game_client_payment_PaymentNativeExports_onPayFinished(JNIEnv *env, jclass cls, jint provider, jint resultCode, jobject bundle)
{
    printf("libgame: onPayFinished(%d, %d, %s)\n", provider, resultCode, bundle == NULL ? "null" : "bundle");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_cybelix_game_client_payment_PaymentNativeExports_onPaymentCommunityFinished(JNIEnv *env, jclass cls, jint provider, jint resultCode, jint communityType, jstring extendStr)
{
    printf("libgame: onPaymentCommunityFinished(%d, %d, %d, ", provider, resultCode, communityType);
    print_string(env, extendStr);
    printf(")\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_cybelix_game_client_payment_PaymentNativeExports_onPaymentLoginFinished(JNIEnv *env, jclass cls, jboolean resultCode, jint provider, jstring uid, jstring accessToken)
{
    printf("libgame: onPaymentLoginFinished(%s, %d, ", resultCode ? "true" : "false", provider);
    print_string(env, uid);
    printf(", ");
    print_string(env, accessToken);
    printf(")\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_cybelix_game_client_payment_PaymentNativeExports_onInviteFriendsFinished(JNIEnv *env, jclass cls, jboolean resultCode)
{
    printf("libgame: onInviteFriendsFinished(%s)\n", resultCode ? "true" : "false");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_cybelix_game_client_payment_PaymentNativeExports_onRequestInvitableFacebookFriendsListFinished(JNIEnv *env, jclass cls, jboolean resultCode, jobjectArray friendInfo)
{
    printf("libgame: onRequestInvitableFacebookFriendsListFinished(%s, %d)\n", resultCode ? "true" : "false",
           friendInfo == NULL ? -1 : (int) (*env)->GetArrayLength(env, friendInfo));
    fflush(stdout);
}
