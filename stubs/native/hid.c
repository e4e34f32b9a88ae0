/*
 * Stand-in for the Windows HID driver libraries (MetroJNIHIDWin for the scanner, MetroJNIHIDScaleWin
 * for the scale), built once for each: the device has no name in the Java code, so the environment
 * variable HID_ENV names the node (a tty such as a pseudo-terminal) that stands for it. One read
 * is one report.
 */
#include <stdlib.h>
#include "node.h"

#define JNI_NAME3(cls, fn) Java_com_solvono_javapos_usb_##cls##_##fn
#define JNI_NAME2(cls, fn) JNI_NAME3(cls, fn)
#define JNI_NAME(fn) JNI_NAME2(HID_CLASS, fn)

static int fd = -1;

JNIEXPORT jboolean JNICALL JNI_NAME(Open)(JNIEnv *env, jobject self)
{
	if (fd >= 0)
		close(fd);
	fd = node_open(getenv(HID_ENV));
	return fd >= 0;
}

JNIEXPORT jboolean JNICALL JNI_NAME(Close)(JNIEnv *env, jobject self)
{
	int old = fd;
	fd = -1;
	return old < 0 || close(old) == 0;
}

JNIEXPORT jboolean JNICALL JNI_NAME(IsDeviceExist)(JNIEnv *env, jobject self)
{
	const char *path = getenv(HID_ENV);
	return path != NULL && access(path, F_OK) == 0;
}

JNIEXPORT jcharArray JNICALL JNI_NAME(read)(JNIEnv *env, jobject self)
{
	return node_read(env, fd);
}

JNIEXPORT jboolean JNICALL JNI_NAME(write)(JNIEnv *env, jobject self, jcharArray data)
{
	return node_write(env, fd, data);
}

#ifdef HID_MODE
static jboolean directIOMode = JNI_FALSE;

JNIEXPORT void JNICALL JNI_NAME(SetMode)(JNIEnv *env, jobject self, jboolean isDirectIOMode)
{
	directIOMode = isDirectIOMode;
}
#endif
