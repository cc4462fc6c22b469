/*
 * Stand-in for the game's native camera library "Camerac". It implements the one JNI function
 * the plug-in calls, SetData, over the direct buffers of a YUV_420_888 frame: it copies each
 * plane, as the game's native side does before the Image is closed, and prints one line per frame
 * with the plane sizes and strides. It returns the number of bytes copied, or -1 when a buffer is
 * not direct.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static unsigned char *planes[3];
static jlong capacities[3];

static jlong copy_plane(JNIEnv *env, jobject buffer, int index)
{
    void *address = (*env)->GetDirectBufferAddress(env, buffer);
    jlong size = (*env)->GetDirectBufferCapacity(env, buffer);
    if (address == NULL || size < 0) {
        return -1;
    }
    if (size > capacities[index]) {
        unsigned char *grown = realloc(planes[index], (size_t) size);
        if (grown == NULL) {
            return -1;
        }
        planes[index] = grown;
        capacities[index] = size;
    }
    memcpy(planes[index], address, (size_t) size);
    return size;
}

JNIEXPORT jint JNICALL Java_jp_co_quasaza_nativecamera_Camera_SetData(JNIEnv *env, jclass clazz,
        jobject yb, jobject ub, jobject vb, jint ys, jint us, jint ps)
{
    jlong y = copy_plane(env, yb, 0);
    jlong u = copy_plane(env, ub, 1);
    jlong v = copy_plane(env, vb, 2);
    if (y < 0 || u < 0 || v < 0) {
        printf("Camerac SetData: a plane is not a direct buffer\n");
        fflush(stdout);
        return -1;
    }
    printf("Camerac SetData: Y %lld bytes (row stride %d), U %lld bytes, V %lld bytes (row stride %d, pixel stride %d)\n",
           (long long) y, ys, (long long) u, (long long) v, us, ps);
    fflush(stdout);
    return (jint) (y + u + v);
}
