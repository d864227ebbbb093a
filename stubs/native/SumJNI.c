/*
 * Stand-in for the native model builder libSumJNI64.so, a separate engine that is not rebuilt
 * here. It serves the one JNI entry sum.crypto.util.SystemEnv.getenv that CallNativeTask calls
 * and builds no models: a build request "B,<dir>/C.java[,C]" is answered "C,-1" (model not
 * built), every other request (P, U, W) with "", which the Java side reads as "no answer".
 * Built with gcc by the Maven package phase into target/install/bin/.
 */
#include <jni.h>
#include <string.h>

JNIEXPORT jstring JNICALL Java_sum_crypto_util_SystemEnv_getenv(JNIEnv *env, jclass cls, jstring request)
{
	char answer[1024] = "";
	const char *req;
	(void) cls;
	if (request == NULL)
		return (*env)->NewStringUTF(env, "");
	req = (*env)->GetStringUTFChars(env, request, NULL);
	if (req != NULL && req[0] == 'B' && req[1] == ',') {
		const char *file = req + 2;
		const char *arg = strchr(file, ',');
		const char *name;
		size_t len;
		if (arg != NULL) {
			name = arg + 1;
			len = strlen(name);
		} else {
			const char *slash = strrchr(file, '/');
			const char *dot;
			name = slash != NULL ? slash + 1 : file;
			dot = strrchr(name, '.');
			len = dot != NULL ? (size_t) (dot - name) : strlen(name);
		}
		if (len > sizeof(answer) - 4)
			len = sizeof(answer) - 4;
		memcpy(answer, name, len);
		strcpy(answer + len, ",-1");
	}
	if (req != NULL)
		(*env)->ReleaseStringUTFChars(env, request, req);
	return (*env)->NewStringUTF(env, answer);
}
