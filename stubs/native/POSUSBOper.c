/*
 * Stand-in for the POS USB device driver library (POSUSBOper): the device node given to Open, a
 * tty such as a pseudo-terminal, is opened raw for reading and writing.
 */
#include "node.h"

static int fd = -1;

JNIEXPORT jboolean JNICALL Java_com_solvono_javapos_usb_POSUSBOper_Open(JNIEnv *env, jobject self, jstring device)
{
	const char *path;
	if (device == NULL)
		return JNI_FALSE;
	path = (*env)->GetStringUTFChars(env, device, NULL);
	if (fd >= 0)
		close(fd);
	fd = node_open(path);
	(*env)->ReleaseStringUTFChars(env, device, path);
	return fd >= 0;
}

JNIEXPORT jboolean JNICALL Java_com_solvono_javapos_usb_POSUSBOper_Close(JNIEnv *env, jobject self)
{
	int old = fd;
	fd = -1;
	return old >= 0 && close(old) == 0;
}

JNIEXPORT void JNICALL Java_com_solvono_javapos_usb_POSUSBOper_send(JNIEnv *env, jobject self, jcharArray data)
{
	node_write(env, fd, data);
}

JNIEXPORT jcharArray JNICALL Java_com_solvono_javapos_usb_POSUSBOper_receive(JNIEnv *env, jobject self)
{
	return node_read(env, fd);
}
