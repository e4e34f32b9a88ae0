/*
 * Stand-in support shared by the native stand-ins for the scanner's device drivers: the device is
 * a node (a tty such as a pseudo-terminal) opened raw; reads wait a short bounded time.
 */
#include <jni.h>
#include <fcntl.h>
#include <poll.h>
#include <termios.h>
#include <unistd.h>

#define NODE_WAIT_MS 100

static int node_open(const char *path)
{
	struct termios tio;
	int fd = path ? open(path, O_RDWR | O_NOCTTY) : -1;
	if (fd >= 0 && tcgetattr(fd, &tio) == 0) {
		cfmakeraw(&tio);
		tcsetattr(fd, TCSANOW, &tio);
	}
	return fd;
}

/* The bytes that came within NODE_WAIT_MS, one char each, or NULL. */
static jcharArray node_read(JNIEnv *env, int fd)
{
	unsigned char buf[256];
	jchar chars[256];
	struct pollfd p = { fd, POLLIN, 0 };
	int n, i;
	jcharArray result;
	if (fd < 0 || poll(&p, 1, NODE_WAIT_MS) <= 0 || (n = read(fd, buf, sizeof buf)) <= 0) {
		if (fd < 0 || p.revents & (POLLHUP | POLLERR))
			usleep(NODE_WAIT_MS * 1000);
		return NULL;
	}
	for (i = 0; i < n; i++)
		chars[i] = buf[i];
	result = (*env)->NewCharArray(env, n);
	(*env)->SetCharArrayRegion(env, result, 0, n, chars);
	return result;
}

/* Writes the low byte of each char; true when all were written. */
static jboolean node_write(JNIEnv *env, int fd, jcharArray data)
{
	jsize n = data ? (*env)->GetArrayLength(env, data) : 0, i;
	unsigned char buf[n > 0 ? n : 1];
	jchar *chars;
	if (fd < 0 || data == NULL)
		return JNI_FALSE;
	chars = (*env)->GetCharArrayElements(env, data, NULL);
	for (i = 0; i < n; i++)
		buf[i] = (unsigned char)chars[i];
	(*env)->ReleaseCharArrayElements(env, data, chars, JNI_ABORT);
	return write(fd, buf, n) == n ? JNI_TRUE : JNI_FALSE;
}
