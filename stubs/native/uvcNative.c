/* Stand-in for libuvcNative (the robot's UVC camera stream library, not in the tree): the natives
 * that com.ixrodex.opensdk.function.unit.MediaManager declares. It keeps the decoder settings and
 * the open streams; a stream opens only after init, gets a handle, and, having no camera behind
 * it, hands MediaManager.showVideo one black 160x120 RGB565 frame. close answers 0 for an open
 * handle and -1 otherwise; done closes everything. */
#include <jni.h>
#include <string.h>

#define MAX_STREAMS 32
#define FRAME_W 160
#define FRAME_H 120

static int inited;
static int hard_decode;
static int just_iframe;
static int next_handle = 1;
static int open_handles[MAX_STREAMS];

#define NATIVE(name) Java_com_ixrodex_opensdk_function_unit_MediaManager_##name

JNIEXPORT jint JNICALL NATIVE(init)(JNIEnv *env, jobject self) {
    inited = 1;
    return 0;
}

JNIEXPORT jint JNICALL NATIVE(done)(JNIEnv *env, jobject self) {
    if (!inited) {
        return -1;
    }
    inited = 0;
    memset(open_handles, 0, sizeof(open_handles));
    return 0;
}

JNIEXPORT jint JNICALL NATIVE(setJastIframe)(JNIEnv *env, jobject self, jint num) {
    just_iframe = num;
    return 0;
}

JNIEXPORT jint JNICALL NATIVE(setHardDecode)(JNIEnv *env, jobject self, jint num) {
    hard_decode = num;
    return 0;
}

JNIEXPORT jint JNICALL NATIVE(open)(JNIEnv *env, jobject self, jint num) {
    int slot;
    if (!inited || num < 0) {
        return -1;
    }
    for (slot = 0; slot < MAX_STREAMS && open_handles[slot]; slot++) {
    }
    if (slot == MAX_STREAMS) {
        return -1;
    }
    open_handles[slot] = next_handle++;

    jclass type = (*env)->GetObjectClass(env, self);
    jmethodID show = (*env)->GetMethodID(env, type, "showVideo", "(I[BIIIII)V");
    if (show != NULL) {
        jsize length = FRAME_W * FRAME_H * 2;
        jbyteArray frame = (*env)->NewByteArray(env, length); /* zeroed: black */
        (*env)->CallVoidMethod(env, self, show, open_handles[slot], frame, FRAME_W, FRAME_H, length, 0, 0);
        (*env)->DeleteLocalRef(env, frame);
    }
    return open_handles[slot];
}

JNIEXPORT jint JNICALL NATIVE(close)(JNIEnv *env, jobject self, jint handle) {
    int slot;
    for (slot = 0; slot < MAX_STREAMS; slot++) {
        if (handle > 0 && open_handles[slot] == handle) {
            open_handles[slot] = 0;
            return 0;
        }
    }
    return -1;
}
