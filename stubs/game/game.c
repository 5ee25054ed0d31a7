/* Stand-in for the native game that embeds the club: every JNI callback that the library calls.
 * Each call logs one line with its name and arguments (android.util.Log, tag "Game"). isCheatsOn
 * answers from the system property dominiclub.cheats ("true" or not), which a run sets. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void say(JNIEnv *env, const char *line) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "Game"), (*env)->NewStringUTF(env, line));
}

static void say_strings(JNIEnv *env, const char *name, jstring a, jstring b, jstring c) {
    const char *sa = (*env)->GetStringUTFChars(env, a, NULL), *sb = (*env)->GetStringUTFChars(env, b, NULL),
               *sc = (*env)->GetStringUTFChars(env, c, NULL);
    char line[2048];
    snprintf(line, sizeof line, "%s(%s, %s, %s)", name, sa, sb, sc);
    say(env, line);
    (*env)->ReleaseStringUTFChars(env, a, sa);
    (*env)->ReleaseStringUTFChars(env, b, sb);
    (*env)->ReleaseStringUTFChars(env, c, sc);
}

JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_DCActivity_onLoginCallback(JNIEnv *env, jobject self) {
    say(env, "onLoginCallback()");
}

JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_DCActivity_onRegistrationCallback(JNIEnv *env, jobject self,
                                                                                   jint signInType, jboolean hasEmailConsent) {
    char line[128];
    snprintf(line, sizeof line, "onRegistrationCallback(%d, %s)", (int) signInType, hasEmailConsent ? "true" : "false");
    say(env, line);
}

JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_DCActivity_onDominiClubClosedCallback(JNIEnv *env, jobject self) {
    say(env, "onDominiClubClosedCallback()");
}

JNIEXPORT jboolean JNICALL Java_com_quanevo_dominiclub_DCActivity_isCheatsOn(JNIEnv *env, jobject self) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "dominiclub.cheats"));
    const char *s = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    jboolean on = s && strcmp(s, "true") == 0;
    if (s) (*env)->ReleaseStringUTFChars(env, value, s);
    say(env, on ? "isCheatsOn() -> true" : "isCheatsOn() -> false");
    return on;
}

JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_Helper_00024staticFields_onInitDCClub(JNIEnv *env, jobject self) {
    say(env, "onInitDCClub()");
}

JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_Helper_00024staticFields_onDominiClubInfoUpdatedInternal(JNIEnv *env, jobject self) {
    say(env, "onDominiClubInfoUpdatedInternal()");
}

JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_Helper_00024staticFields_addResCallback(JNIEnv *env, jobject self) {
    say(env, "addResCallback()");
}

JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_Helper_00024staticFields_subResCallback(JNIEnv *env, jobject self) {
    say(env, "subResCallback()");
}

JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_InviteEvent_sendAnalyticsEngine(JNIEnv *env, jobject self, jstring idEvent,
                                                                                 jstring event, jstring params) {
    say_strings(env, "sendAnalyticsEngine", idEvent, event, params);
}
