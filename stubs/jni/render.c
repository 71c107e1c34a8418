/* Stand-in for the GPU renderer of OpenGLTest, which is not rebuilt: it keeps what it is given and counts frames. */
#include <jni.h>

static int g_model;
static int g_option;
static int g_width;
static int g_height;
static volatile int g_paused;
static volatile int g_done;
static volatile long g_frames;

JNIEXPORT void JNICALL Java_com_qihoo360_mobilesafe_bench_utility_OpenGLTest_go_1init(JNIEnv *env, jclass clazz, jint model, jint option) {
	g_model = model;
	g_option = option;
	g_paused = 0;
	g_done = 0;
	g_frames = 0;
}

JNIEXPORT void JNICALL Java_com_qihoo360_mobilesafe_bench_utility_OpenGLTest_go_1done(JNIEnv *env, jclass clazz) {
	g_done = 1;
}

JNIEXPORT void JNICALL Java_com_qihoo360_mobilesafe_bench_utility_OpenGLTest_go_1resize(JNIEnv *env, jclass clazz, jint w, jint h) {
	g_width = w;
	g_height = h;
}

JNIEXPORT void JNICALL Java_com_qihoo360_mobilesafe_bench_utility_OpenGLTest_go_1render(JNIEnv *env, jclass clazz) {
	g_frames++;
}

JNIEXPORT void JNICALL Java_com_qihoo360_mobilesafe_bench_utility_OpenGLTest_go_1pause(JNIEnv *env, jclass clazz) {
	g_paused = 1;
}

JNIEXPORT jdouble JNICALL Java_com_qihoo360_mobilesafe_bench_utility_OpenGLTest_get_1gpu_1score(JNIEnv *env, jclass clazz) {
	return (double) g_frames;
}
