/*
 * Native part of com.torvolio.view.EcgRealTimeView: the scales and sizes of the scrolling trace,
 * read from and written to the view's @Keep fields, and the frame drawn through its abcd1 (grid)
 * and abcd2 (trace).
 */
#include <jni.h>

static jfloat getFloat(JNIEnv *env, jobject view, const char *name) {
    jclass clazz = (*env)->GetObjectClass(env, view);
    return (*env)->GetFloatField(env, view, (*env)->GetFieldID(env, clazz, name, "F"));
}

static jint getInt(JNIEnv *env, jobject view, const char *name) {
    jclass clazz = (*env)->GetObjectClass(env, view);
    return (*env)->GetIntField(env, view, (*env)->GetFieldID(env, clazz, name, "I"));
}

static void setFloat(JNIEnv *env, jobject view, const char *name, jfloat value) {
    jclass clazz = (*env)->GetObjectClass(env, view);
    (*env)->SetFloatField(env, view, (*env)->GetFieldID(env, clazz, name, "F"), value);
}

static jfloat callMm2px(JNIEnv *env, jobject view, const char *name, jfloat mm) {
    jclass clazz = (*env)->GetObjectClass(env, view);
    return (*env)->CallFloatMethod(env, view, (*env)->GetMethodID(env, clazz, name, "(F)F"), mm);
}

static void callDraw(JNIEnv *env, jobject view, const char *name, jobject canvas) {
    jclass clazz = (*env)->GetObjectClass(env, view);
    (*env)->CallVoidMethod(env, view,
                           (*env)->GetMethodID(env, clazz, name, "(Landroid/graphics/Canvas;)V"), canvas);
}

/* How many points to plot this frame: the fuller the queue, the more, so drawing catches up. */
JNIEXPORT jint JNICALL
Java_com_torvolio_view_EcgRealTimeView_doSomething1(JNIEnv *env, jclass clazz, jint size) {
    return size > 4000 ? 10
           : size > 3500 ? 9
           : size > 3000 ? 8
           : size > 2500 ? 7
           : size > 2000 ? 6
           : size > 1500 ? 5
           : size > 500 ? 4
           : size > 200 ? 3
           : size > 100 ? 2
           : 1;
}

/* abc_1: pixels per mV; abc_2: pixels per plotted point. */
JNIEXPORT void JNICALL
Java_com_torvolio_view_EcgRealTimeView_doSomething2(JNIEnv *env, jclass clazz, jobject view) {
    jint sampleRate = getInt(env, view, "mSampleRate");
    jint pointSpace = getInt(env, view, "pointSpace");
    jfloat waveSpeed = getFloat(env, view, "mWaveSpeed");
    jfloat yScale = getFloat(env, view, "yScale");
    setFloat(env, view, "abc_1", callMm2px(env, view, "mm2pxY", yScale));
    setFloat(env, view, "abc_2", callMm2px(env, view, "mm2pxX", waveSpeed) / sampleRate * pointSpace);
}

/* One frame: the grid, then the trace. */
JNIEXPORT void JNICALL
Java_com_torvolio_view_EcgRealTimeView_doSomething3(JNIEnv *env, jclass clazz, jobject view, jobject canvas) {
    callDraw(env, view, "abcd1", canvas);
    callDraw(env, view, "abcd2", canvas);
}

/* The rect locked for the next frame: 20 points behind the cursor to 40 points and 6 px ahead. */
JNIEXPORT jintArray JNICALL
Java_com_torvolio_view_EcgRealTimeView_doSomething4(JNIEnv *env, jclass clazz, jobject view) {
    jfloat x = getFloat(env, view, "abc_d");
    jfloat step = getFloat(env, view, "abc_2");
    jint rect[4] = {(jint) (x - 20 * step), 0, (jint) (x + 40 * step + 6), getInt(env, view, "abc_3")};
    jintArray result = (*env)->NewIntArray(env, 4);
    (*env)->SetIntArrayRegion(env, result, 0, 4, rect);
    return result;
}

/* The y of a sample in mV, positive upward from the baseline. */
JNIEXPORT jfloat JNICALL
Java_com_torvolio_view_EcgRealTimeView_doSomething6(JNIEnv *env, jclass clazz, jobject view, jfloat value) {
    return -value * getFloat(env, view, "abc_1");
}
