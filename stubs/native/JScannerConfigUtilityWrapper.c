/*
 * Stand-in for the vendor's scanner configuration utility (JScannerConfigUtilityWrapper). It does
 * not program a scanner: each call checks its file (read for download and flash, written for
 * upload), answers 0 or a nonzero code, and logs a line to the log file when one is named.
 */
#include <jni.h>
#include <stdio.h>

static jint run(JNIEnv *env, const char *call, const char *mode, jstring file, jint scanner, jint iface,
		jint port, jint processor, jint function, jint logMode, jstring logFile)
{
	const char *path = file ? (*env)->GetStringUTFChars(env, file, NULL) : NULL;
	const char *log = logFile ? (*env)->GetStringUTFChars(env, logFile, NULL) : NULL;
	FILE *f = path ? fopen(path, mode) : NULL;
	jint code = f ? 0 : 2;
	if (f)
		fclose(f);
	if (log && *log && (f = fopen(log, "a")) != NULL) {
		fprintf(f, "%s %s scanner=%d interface=%d port=%d processor=%d function=%d log=%d result=%d\n",
			call, path ? path : "", scanner, iface, port, processor, function, logMode, code);
		fclose(f);
	}
	if (path)
		(*env)->ReleaseStringUTFChars(env, file, path);
	if (log)
		(*env)->ReleaseStringUTFChars(env, logFile, log);
	return code;
}

#define CALL(name, mode) \
JNIEXPORT jint JNICALL Java_com_solvono_javapos_scannerconfigutility_ScannerConfigUtility_##name( \
	JNIEnv *env, jobject self, jstring file, jint a, jint b, jint c, jint d, jint e, jint g, jstring log) \
{ \
	return run(env, #name, mode, file, a, b, c, d, e, g, log); \
}

CALL(UploadConfigFile, "ab")
CALL(DownloadConfigFile, "rb")
CALL(FlashScannerFile, "rb")
