/*
 * Stand-in for the app's native library libgles2if.so (its OpenAL sound and resource code is not
 * part of this project). rendererExtractZip really extracts a zip through libzip; the two path
 * setters keep their paths; the sound calls stand in for the audio device and only log the file
 * they would play, resolved against the resource folder.
 */
#include <jni.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <zip.h>

static char resource_dir[4096];
static char temp_dir[4096];

static void keep_path(JNIEnv *env, jstring path, char *dst, size_t size) {
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(dst, size, "%s", s);
    (*env)->ReleaseStringUTFChars(env, path, s);
}

/* Creates every folder of path up to its last '/'. */
static int make_parents(char *path) {
    for (char *p = strchr(path + 1, '/'); p != NULL; p = strchr(p + 1, '/')) {
        *p = '\0';
        int failed = mkdir(path, 0755) != 0 && errno != EEXIST;
        *p = '/';
        if (failed) return -1;
    }
    return 0;
}

static int extract(const char *zip_path, const char *dst_path) {
    int err = 0;
    zip_t *za = zip_open(zip_path, ZIP_RDONLY, &err);
    if (za == NULL) return -1;
    int ret = 0;
    zip_int64_t n = zip_get_num_entries(za, 0);
    char buf[8192];
    for (zip_int64_t i = 0; i < n && ret == 0; i++) {
        zip_stat_t st;
        if (zip_stat_index(za, i, 0, &st) != 0) { ret = -1; break; }
        char out[4096];
        snprintf(out, sizeof out, "%s/%s", dst_path, st.name);
        if (make_parents(out) != 0) { ret = -1; break; }
        size_t len = strlen(out);
        if (len > 0 && out[len - 1] == '/') continue; /* a folder entry */
        zip_file_t *zf = zip_fopen_index(za, i, 0);
        FILE *f = zf ? fopen(out, "wb") : NULL;
        if (f == NULL) ret = -1;
        zip_int64_t got;
        while (ret == 0 && (got = zip_fread(zf, buf, sizeof buf)) > 0) {
            if (fwrite(buf, 1, (size_t)got, f) != (size_t)got) ret = -1;
        }
        if (f) fclose(f);
        if (zf) zip_fclose(zf);
    }
    zip_close(za);
    return ret;
}

JNIEXPORT jint JNICALL Java_jp_co_veltedor_android_gles2_GLES2IF_rendererExtractZip(JNIEnv *env, jclass cls, jstring zip_path, jstring dst_path) {
    const char *zp = (*env)->GetStringUTFChars(env, zip_path, NULL);
    const char *dp = (*env)->GetStringUTFChars(env, dst_path, NULL);
    int ret = extract(zp, dp);
    (*env)->ReleaseStringUTFChars(env, zip_path, zp);
    (*env)->ReleaseStringUTFChars(env, dst_path, dp);
    return ret;
}

JNIEXPORT void JNICALL Java_jp_co_veltedor_android_gles2_GLES2IF_setAppResourceFolderPath(JNIEnv *env, jclass cls, jstring path) {
    keep_path(env, path, resource_dir, sizeof resource_dir);
}

JNIEXPORT void JNICALL Java_jp_co_veltedor_android_gles2_GLES2IF_setAppTempFolderPath(JNIEnv *env, jclass cls, jstring path) {
    keep_path(env, path, temp_dir, sizeof temp_dir);
}

JNIEXPORT void JNICALL Java_jp_co_veltedor_android_gles2_GLES2IF_openALSetupAL(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_jp_co_veltedor_android_gles2_GLES2IF_openALTeardownAL(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_jp_co_veltedor_android_gles2_GLES2IF_openALTmpPlaySound(JNIEnv *env, jclass cls, jstring filename, jfloat x, jfloat y, jfloat z) {
    const char *name = (*env)->GetStringUTFChars(env, filename, NULL);
    fprintf(stderr, "sound: %s/%s\n", resource_dir, name);
    fflush(stderr);
    (*env)->ReleaseStringUTFChars(env, filename, name);
}

JNIEXPORT void JNICALL Java_jp_co_veltedor_android_gles2_GLES2IF_openALTmpUpdatePlaySound(JNIEnv *env, jclass cls) {
}
