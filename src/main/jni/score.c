/*
 * libScore_1: the CPU, memory and storage tests behind HardwareJNILib.
 * Every score is work done per second: CPU in million loop steps/s, memory and files in MB/s.
 */
#include <jni.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define CPU_STEPS (1 << 16)
#define CPU_ROUNDS 512
#define MEM_SIZE (16 * 1024 * 1024)
#define MEM_PASSES 32
#define FILE_CHUNK (64 * 1024)
#define FILE_NAME "score_test.tmp"

static volatile int g_stop = 0;
static volatile uint64_t g_int_sink;
static volatile double g_float_sink;
static char g_path[4096];

struct cpu_job {
	int use_int;
	int repeat;
	long long steps;
};

static double now_sec(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec + ts.tv_nsec / 1e9;
}

static double elapsed_since(double start) {
	double t = now_sec() - start;
	return t < 1e-6 ? 1e-6 : t;
}

static uint64_t int_steps(uint64_t seed, int n) {
	uint64_t x = seed, a = 1, b = 7;
	int i;
	for (i = 0; i < n; i++) {
		x ^= x << 13;
		x ^= x >> 7;
		x ^= x << 17;
		a += (x & 0xffff) * 2654435761u;
		b ^= a >> 3;
		b += a % 9973;
	}
	return x ^ a ^ b;
}

static double float_steps(double seed, int n) {
	double x = seed, y = 1.0, s = 0.0, d = 1.0;
	int i;
	for (i = 0; i < n; i++) {
		x = x * 1.0000001 + 0.0000001;
		y = y * 0.9999999 + x * 0.0000001;
		s += x / (y + d);
		d += 0.5;
	}
	return s + x + y;
}

static void *cpu_thread(void *arg) {
	struct cpu_job *job = arg;
	uint64_t r = 0;
	double f = 0.0;
	int i, k;
	job->steps = 0;
	for (i = 0; i < job->repeat; i++) {
		for (k = 0; k < CPU_ROUNDS; k++) {
			if (g_stop)
				return NULL;
			if (job->use_int)
				r += int_steps(88172645463325252ull + i * CPU_ROUNDS + k, CPU_STEPS);
			else
				f += float_steps(1.0 + i + k * 0.001, CPU_STEPS);
			job->steps += CPU_STEPS;
		}
	}
	g_int_sink = r;
	g_float_sink = f;
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_qihoo360_mobilesafe_bench_utility_HardwareJNILib_getCpuCount(JNIEnv *env, jclass clazz) {
	return (jint) sysconf(_SC_NPROCESSORS_CONF);
}

JNIEXPORT jlong JNICALL Java_com_qihoo360_mobilesafe_bench_utility_HardwareJNILib_getCpuIP(JNIEnv *env, jclass clazz) {
	char line[256];
	long part = 0;
	FILE *f = fopen("/proc/cpuinfo", "r");
	if (f == NULL)
		return 0;
	while (fgets(line, sizeof(line), f) != NULL) {
		if (strncmp(line, "CPU part", 8) == 0) {
			char *p = strchr(line, ':');
			if (p != NULL)
				part = strtol(p + 1, NULL, 0);
			break;
		}
	}
	fclose(f);
	return part;
}

JNIEXPORT void JNICALL Java_com_qihoo360_mobilesafe_bench_utility_HardwareJNILib_stop(JNIEnv *env, jclass clazz) {
	g_stop = 1;
}

JNIEXPORT jdouble JNICALL Java_com_qihoo360_mobilesafe_bench_utility_HardwareJNILib_get_1cpu(JNIEnv *env, jclass clazz, jint useINT, jint repeat, jint core) {
	struct cpu_job *jobs;
	pthread_t *threads;
	double start, t, steps = 0;
	int i;
	g_stop = 0;
	if (core < 1)
		core = 1;
	jobs = calloc(core, sizeof(struct cpu_job));
	threads = calloc(core, sizeof(pthread_t));
	start = now_sec();
	for (i = 0; i < core; i++) {
		jobs[i].use_int = useINT;
		jobs[i].repeat = repeat;
		pthread_create(&threads[i], NULL, cpu_thread, &jobs[i]);
	}
	for (i = 0; i < core; i++) {
		pthread_join(threads[i], NULL);
		steps += jobs[i].steps;
	}
	t = elapsed_since(start);
	free(threads);
	free(jobs);
	if (g_stop)
		return 0;
	return steps / t / 1e6;
}

JNIEXPORT jdouble JNICALL Java_com_qihoo360_mobilesafe_bench_utility_HardwareJNILib_get_1mem(JNIEnv *env, jclass clazz, jint repeat) {
	uint64_t *src, *dst, sum = 0;
	double start, t, mb = 0;
	int i, k;
	size_t j;
	g_stop = 0;
	src = malloc(MEM_SIZE);
	dst = malloc(MEM_SIZE);
	if (src == NULL || dst == NULL) {
		free(src);
		free(dst);
		return 0;
	}
	memset(src, 0x5a, MEM_SIZE);
	memset(dst, 0, MEM_SIZE);
	start = now_sec();
	for (i = 0; i < repeat && !g_stop; i++) {
		for (k = 0; k < MEM_PASSES && !g_stop; k++) {
			src[k] = k;
			memcpy(dst, src, MEM_SIZE);
			for (j = 0; j < MEM_SIZE / sizeof(uint64_t); j++)
				sum += dst[j];
			mb += 2.0 * MEM_SIZE / (1024 * 1024);
		}
	}
	t = elapsed_since(start);
	g_int_sink = sum;
	free(src);
	free(dst);
	if (g_stop)
		return 0;
	return mb / t;
}

JNIEXPORT void JNICALL Java_com_qihoo360_mobilesafe_bench_utility_HardwareJNILib_set_1path(JNIEnv *env, jclass clazz, jstring path) {
	const char *s = (*env)->GetStringUTFChars(env, path, NULL);
	snprintf(g_path, sizeof(g_path), "%s", s);
	(*env)->ReleaseStringUTFChars(env, path, s);
}

static double write_file(const char *name, long bytes) {
	char *buf;
	double start, t;
	long done = 0;
	int fd = open(name, O_WRONLY | O_CREAT | O_TRUNC, 0644);
	if (fd < 0)
		return -1;
	buf = malloc(FILE_CHUNK);
	memset(buf, 0x3c, FILE_CHUNK);
	start = now_sec();
	while (done < bytes && !g_stop) {
		long n = bytes - done < FILE_CHUNK ? bytes - done : FILE_CHUNK;
		if (write(fd, buf, n) != n)
			break;
		done += n;
	}
	if (done == bytes && fsync(fd) != 0)
		done = -1;
	t = elapsed_since(start);
	close(fd);
	free(buf);
	if (g_stop) {
		unlink(name);
		return 0;
	}
	if (done != bytes) {
		unlink(name);
		return -1;
	}
	return bytes / (1024.0 * 1024.0) / t;
}

static double read_file(const char *name) {
	char *buf;
	double start, t;
	long done = 0;
	ssize_t n;
	int fd = open(name, O_RDONLY);
	if (fd < 0)
		return -1;
	buf = malloc(FILE_CHUNK);
	start = now_sec();
	while (!g_stop && (n = read(fd, buf, FILE_CHUNK)) > 0)
		done += n;
	t = elapsed_since(start);
	close(fd);
	free(buf);
	unlink(name);
	if (g_stop)
		return 0;
	return done / (1024.0 * 1024.0) / t;
}

JNIEXPORT jdouble JNICALL Java_com_qihoo360_mobilesafe_bench_utility_HardwareJNILib_get_1file(JNIEnv *env, jclass clazz, jint bytes_k, jint type, jint index) {
	char name[4200];
	const char *dir = type == 1 ? getenv("EXTERNAL_STORAGE") : g_path;
	g_stop = 0;
	if (dir == NULL || dir[0] == '\0')
		return -1;
	snprintf(name, sizeof(name), "%s/%s", dir, FILE_NAME);
	if (index == 0)
		return write_file(name, bytes_k * 1024L);
	return read_file(name);
}
