/* Stand-in for libhs, the native history-imagery client behind com.quadato.gee.Gee (it fetches a
 * tile's capture dates and images from the imagery server). This one keeps what initialize, setUrls
 * and setAuth were given, answers getTimePackage with capture dates worked out from the tile asked
 * for, as the JSON that Thread0HistoryRepository parses ([{"20050314":137},...], date -> version),
 * and each image call with a 256x256 24-bit BMP of one solid colour worked out from the tile
 * (x, y, zoom: the first three arguments) and the date. The cache is a plain count of the image
 * bytes handed out since the last cleanAllCache. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TILE 256
#define BMP_HEADER 54

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *settings[4];      /* type, host, user, token as given to initialize */
static char **urls;
static int url_count;
static char *auth;
static jlong cache_bytes;

static char *copy_string(JNIEnv *env, jstring s)
{
    if (s == NULL) {
        return NULL;
    }
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

/* FNV-1a over the bytes given, continuing from h. */
static unsigned int mix(unsigned int h, const void *data, size_t n)
{
    const unsigned char *p = data;
    while (n--) {
        h = (h ^ *p++) * 16777619u;
    }
    return h;
}

static unsigned int tile_hash(int x, int y, int z)
{
    int tile[3] = {x, y, z};
    return mix(2166136261u, tile, sizeof tile);
}

static unsigned int date_hash(JNIEnv *env, int x, int y, int z, int version, jstring date)
{
    unsigned int h = mix(tile_hash(x, y, z), &version, sizeof version);
    char *text = copy_string(env, date);
    if (text != NULL) {
        h = mix(h, text, strlen(text));
        free(text);
    }
    return h;
}

static void put_le32(unsigned char *p, unsigned int v)
{
    p[0] = v;
    p[1] = v >> 8;
    p[2] = v >> 16;
    p[3] = v >> 24;
}

/* A bottom-up 24-bit BMP, TILE x TILE, filled with one colour picked from h. */
static jbyteArray solid_bmp(JNIEnv *env, unsigned int h)
{
    const int row = TILE * 3;
    const int size = BMP_HEADER + row * TILE;
    unsigned char *bmp = calloc(size, 1);
    unsigned char blue = 40 + h % 176, green = 40 + (h >> 8) % 176, red = 40 + (h >> 16) % 176;

    bmp[0] = 'B';
    bmp[1] = 'M';
    put_le32(bmp + 2, size);
    put_le32(bmp + 10, BMP_HEADER);
    put_le32(bmp + 14, 40);
    put_le32(bmp + 18, TILE);
    put_le32(bmp + 22, TILE);
    bmp[26] = 1;
    bmp[28] = 24;
    put_le32(bmp + 34, row * TILE);
    put_le32(bmp + 38, 2835);
    put_le32(bmp + 42, 2835);
    for (int i = BMP_HEADER; i < size; i += 3) {
        bmp[i] = blue;
        bmp[i + 1] = green;
        bmp[i + 2] = red;
    }

    jbyteArray out = (*env)->NewByteArray(env, size);
    if (out != NULL) {
        (*env)->SetByteArrayRegion(env, out, 0, size, (const jbyte *) bmp);
    }
    free(bmp);
    pthread_mutex_lock(&lock);
    cache_bytes += size;
    pthread_mutex_unlock(&lock);
    return out;
}

JNIEXPORT void JNICALL Java_com_quadato_gee_Gee_initialize(JNIEnv *env, jclass cls,
        jstring type, jstring host, jstring user, jstring token)
{
    jstring given[4] = {type, host, user, token};
    pthread_mutex_lock(&lock);
    for (int i = 0; i < 4; i++) {
        free(settings[i]);
        settings[i] = copy_string(env, given[i]);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_quadato_gee_Gee_setUrls(JNIEnv *env, jclass cls, jobjectArray given)
{
    pthread_mutex_lock(&lock);
    for (int i = 0; i < url_count; i++) {
        free(urls[i]);
    }
    free(urls);
    url_count = given == NULL ? 0 : (*env)->GetArrayLength(env, given);
    urls = calloc(url_count + 1, sizeof *urls);
    for (int i = 0; i < url_count; i++) {
        jstring url = (*env)->GetObjectArrayElement(env, given, i);
        urls[i] = copy_string(env, url);
        (*env)->DeleteLocalRef(env, url);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_quadato_gee_Gee_setAuth(JNIEnv *env, jclass cls, jstring given)
{
    pthread_mutex_lock(&lock);
    free(auth);
    auth = copy_string(env, given);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_com_quadato_gee_Gee_getAuth(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    jstring out = auth == NULL ? NULL : (*env)->NewStringUTF(env, auth);
    pthread_mutex_unlock(&lock);
    return out;
}

/* 3 to 8 dates between 2002 and 2019, oldest first, each with its own version. */
JNIEXPORT jstring JNICALL Java_com_quadato_gee_Gee_getTimePackage(JNIEnv *env, jclass cls,
        jint x, jint y, jint z)
{
    unsigned int h = tile_hash(x, y, z);
    int count = 3 + h % 6;
    int year = 2002 + (h >> 8) % 4;
    char json[8 * 24 + 3] = "[";
    size_t len = 1;

    for (int i = 0; i < count; i++) {
        unsigned int d = mix(h, &i, sizeof i);
        len += snprintf(json + len, sizeof json - len, "%s{\"%04d%02d%02d\":%u}",
                i == 0 ? "" : ",", year, 1 + d % 12, 1 + (d >> 8) % 28, 100 + (d >> 16) % 200);
        year += 1 + (d >> 24) % 2;
    }
    snprintf(json + len, sizeof json - len, "]");
    return (*env)->NewStringUTF(env, json);
}

JNIEXPORT jbyteArray JNICALL Java_com_quadato_gee_Gee_getImage(JNIEnv *env, jclass cls,
        jint x, jint y, jint z)
{
    return solid_bmp(env, tile_hash(x, y, z));
}

JNIEXPORT jbyteArray JNICALL Java_com_quadato_gee_Gee_getHistoryImage(JNIEnv *env, jclass cls,
        jint x, jint y, jint z, jstring date)
{
    return solid_bmp(env, date_hash(env, x, y, z, 0, date));
}

JNIEXPORT jbyteArray JNICALL Java_com_quadato_gee_Gee_getHistoryImageV(JNIEnv *env, jclass cls,
        jint x, jint y, jint z, jint version, jstring date)
{
    return solid_bmp(env, date_hash(env, x, y, z, version, date));
}

JNIEXPORT jbyteArray JNICALL Java_com_quadato_gee_Gee_getSingleHistoryImageV(JNIEnv *env, jclass cls,
        jint x, jint y, jint z, jint version, jstring date)
{
    return solid_bmp(env, date_hash(env, x, y, z, version, date));
}

JNIEXPORT void JNICALL Java_com_quadato_gee_Gee_cleanAllCache(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    cache_bytes = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jlong JNICALL Java_com_quadato_gee_Gee_getCacheSize(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    jlong size = cache_bytes;
    pthread_mutex_unlock(&lock);
    return size;
}
