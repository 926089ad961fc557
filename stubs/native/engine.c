/* Stand-in for the map engine's native libraries (see build.sh): the layout projects of
 * cnv.hf.widgets.HFModesManager and the picture resources of hmi.facades.HWPicresAPI, whose
 * images are plain solid BMP placeholders coloured by their id. Nothing here throws. */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define MAX_ITEMS 64
#define DEFAULT_SIDE 32
#define HPR_ERRORCODE_INPARAMS 200002
#define HPR_ERRORCODE_FILE 200004
#define HPR_ERRORCODE_NOIMAGE 200007
#define IMAGE_TYPE_BMP 1

/* ---- HFModesManager: layout projects ---- */

static char *g_projects[MAX_ITEMS];
static int g_numProjects, g_loaded;

static int fileExists(JNIEnv *env, jstring path)
{
    const char *p;
    int ok;
    if (path == NULL)
        return 0;
    p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL)
        return 0;
    ok = access(p, R_OK) == 0;
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ok;
}

static void clearProjects(void)
{
    int i;
    for (i = 0; i < g_numProjects; i++)
        free(g_projects[i]);
    g_numProjects = g_loaded = 0;
}

JNIEXPORT jint JNICALL Java_cnv_hf_widgets_HFModesManager_hfInit(JNIEnv *env, jclass cls)
{
    clearProjects();
    return 0;
}

JNIEXPORT jint JNICALL Java_cnv_hf_widgets_HFModesManager_hfUninit(JNIEnv *env, jclass cls)
{
    clearProjects();
    return 0;
}

/* A project is added only when its file exists: 0, else -1. */
JNIEXPORT jint JNICALL Java_cnv_hf_widgets_HFModesManager_hfAddProject(JNIEnv *env, jclass cls,
        jstring path, jint orientation)
{
    const char *p;
    if (g_numProjects >= MAX_ITEMS || !fileExists(env, path))
        return -1;
    p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL)
        return -1;
    g_projects[g_numProjects++] = strdup(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return 0;
}

JNIEXPORT jint JNICALL Java_cnv_hf_widgets_HFModesManager_hfLoadProjects(JNIEnv *env, jclass cls)
{
    g_loaded = g_numProjects > 0;
    return g_loaded ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_cnv_hf_widgets_HFModesManager_hfSwitchProject(JNIEnv *env, jclass cls,
        jint index, jint orientation)
{
    return g_loaded && index >= 0 && index < g_numProjects ? 0 : -1;
}

JNIEXPORT jboolean JNICALL Java_cnv_hf_widgets_HFModesManager_hfFindProject(JNIEnv *env, jclass cls,
        jint index, jstring modeName, jstring widgetName)
{
    return g_loaded && index >= 0 && index < g_numProjects && modeName != NULL;
}

/* Colour of an id, day or night (night is darker), opaque ARGB. */
static jint colourOf(jlong id, int isDay)
{
    unsigned int rgb = (unsigned int)((unsigned long long)id * 2654435761u) & 0xFFFFFF;
    if (!isDay)
        rgb = (rgb >> 1) & 0x7F7F7F;
    return (jint)(0xFF000000u | rgb);
}

/* Reads the colour id from the holder's long field "value" and writes the colour back. */
JNIEXPORT jboolean JNICALL Java_cnv_hf_widgets_HFModesManager_hfGetColor(JNIEnv *env, jclass cls,
        jobject holder, jint isDay)
{
    jfieldID f;
    jlong id;
    if (!g_loaded || holder == NULL)
        return JNI_FALSE;
    f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, holder), "value", "J");
    if (f == NULL) {
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    id = (*env)->GetLongField(env, holder, f);
    if (id < 0)
        return JNI_FALSE;
    (*env)->SetLongField(env, holder, f, (jlong)(unsigned int)colourOf(id, isDay));
    return JNI_TRUE;
}

/* ---- HWPicresAPI: picture resources ---- */

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t g_userLock = PTHREAD_MUTEX_INITIALIZER;
static int g_isDay = 1;
static int g_resCommon[MAX_ITEMS], g_resPrivate[MAX_ITEMS], g_numResMappings;
static int g_poiKey[MAX_ITEMS], g_poiValue[MAX_ITEMS], g_numPoiMappings;
static int g_ktmc[MAX_ITEMS];
static jobject g_uidListener;

/* Calls an int getter or an int setter by name; a missing method leaves 0 and clears the error. */
static jint callInt(JNIEnv *env, jobject obj, const char *name)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, "()I");
    jint v;
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    v = (*env)->CallIntMethod(env, obj, m);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    return v;
}

static void callSet(JNIEnv *env, jobject obj, const char *name, const char *sig, jvalue arg)
{
    jmethodID m;
    if (obj == NULL)
        return;
    m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->CallVoidMethodA(env, obj, m, &arg);
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
}

static void setInt(JNIEnv *env, jobject obj, const char *name, jint v)
{
    jvalue a;
    a.i = v;
    callSet(env, obj, name, "(I)V", a);
}

static void setLong(JNIEnv *env, jobject obj, const char *name, jlong v)
{
    jvalue a;
    a.j = v;
    callSet(env, obj, name, "(J)V", a);
}

static void put16(unsigned char *p, unsigned int v)
{
    p[0] = v & 0xFF;
    p[1] = (v >> 8) & 0xFF;
}

static void put32(unsigned char *p, unsigned int v)
{
    put16(p, v & 0xFFFF);
    put16(p + 2, v >> 16);
}

/* A 24-bit BMP of w x h pixels in one colour. */
static jbyteArray solidBmp(JNIEnv *env, int w, int h, jint argb, jint *outLen)
{
    int row = (w * 3 + 3) & ~3, size = 54 + row * h, x, y;
    unsigned char *b = calloc(1, size);
    jbyteArray arr;
    if (b == NULL)
        return NULL;
    b[0] = 'B';
    b[1] = 'M';
    put32(b + 2, size);
    put32(b + 10, 54);
    put32(b + 14, 40);
    put32(b + 18, w);
    put32(b + 22, h);
    put16(b + 26, 1);
    put16(b + 28, 24);
    put32(b + 34, row * h);
    for (y = 0; y < h; y++)
        for (x = 0; x < w; x++) {
            unsigned char *px = b + 54 + y * row + x * 3;
            px[0] = argb & 0xFF;
            px[1] = (argb >> 8) & 0xFF;
            px[2] = (argb >> 16) & 0xFF;
        }
    arr = (*env)->NewByteArray(env, size);
    if (arr != NULL)
        (*env)->SetByteArrayRegion(env, arr, 0, size, (const jbyte *)b);
    free(b);
    *outLen = size;
    return arr;
}

/* Fills the image holder for uid: the size it asks (its width and height) or 32 x 32, and with
 * blData the encoded placeholder in AData. */
static jint fillImage(JNIEnv *env, jint uid, jobject offset, jint blData, jobject image)
{
    int w, h, isDay;
    jint len = 0;
    if (uid <= 0)
        return HPR_ERRORCODE_NOIMAGE;
    if (image == NULL)
        return HPR_ERRORCODE_INPARAMS;
    w = callInt(env, image, "getWidth");
    h = callInt(env, image, "getHeight");
    if (w <= 0 || h <= 0 || w > 2048 || h > 2048)
        w = h = DEFAULT_SIDE;
    pthread_mutex_lock(&g_lock);
    isDay = g_isDay;
    pthread_mutex_unlock(&g_lock);
    setInt(env, image, "setWidth", w);
    setInt(env, image, "setHeight", h);
    setInt(env, image, "setType", IMAGE_TYPE_BMP);
    setInt(env, image, "setTypeEx", 0);
    setLong(env, image, "setDataOffset", uid);
    setInt(env, offset, "setData", uid);
    if (blData) {
        jvalue a;
        a.l = solidBmp(env, w, h, colourOf(uid, isDay), &len);
        if (a.l == NULL)
            return HPR_ERRORCODE_INPARAMS;
        callSet(env, image, "setAData", "(Ljava/lang/Object;)V", a);
        (*env)->DeleteLocalRef(env, a.l);
    }
    setLong(env, image, "setDataLen", (jlong)(blData ? len : 54 + ((w * 3 + 3) & ~3) * h));
    return 0;
}

/* Uid of a resource: from the listener when set, else code * 1000 + status1 * 100 + status2 * 10
 * + addCode3; POI codes go through the POI code mappings first. */
static jint uidOf(JNIEnv *env, jobject info)
{
    jint code, i;
    jobject listener;
    pthread_mutex_lock(&g_lock);
    listener = g_uidListener;
    pthread_mutex_unlock(&g_lock);
    if (listener != NULL) {
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, listener),
                "GetUIDByResInfoInter", "(Ljava/lang/Object;)I");
        if (m != NULL) {
            jint uid = (*env)->CallIntMethod(env, listener, m, info);
            if (!(*env)->ExceptionCheck(env))
                return uid;
        }
        (*env)->ExceptionClear(env);
    }
    code = callInt(env, info, "getCode");
    if (callInt(env, info, "getCatalog") == 1) {
        pthread_mutex_lock(&g_lock);
        for (i = 0; i < g_numPoiMappings; i++)
            if (g_poiKey[i] == code) {
                code = g_poiValue[i];
                break;
            }
        pthread_mutex_unlock(&g_lock);
    }
    return code * 1000 + callInt(env, info, "getStatus1") * 100 + callInt(env, info, "getStatus2") * 10
            + callInt(env, info, "getAddCode3");
}

JNIEXPORT void JNICALL Java_hmi_facades_HWPicresAPI_hpUninit(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&g_lock);
    g_numResMappings = g_numPoiMappings = 0;
    g_isDay = 1;
    if (g_uidListener != NULL)
        (*env)->DeleteGlobalRef(env, g_uidListener);
    g_uidListener = NULL;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL Java_hmi_facades_HWPicresAPI_hpInitResource(JNIEnv *env, jobject obj, jint w, jint h,
        jstring file, jint appType)
{
    return fileExists(env, file) ? 0 : HPR_ERRORCODE_FILE;
}

JNIEXPORT jint JNICALL Java_hmi_facades_HWPicresAPI_hpInitSymbol(JNIEnv *env, jobject obj, jstring file)
{
    return fileExists(env, file) ? 0 : HPR_ERRORCODE_FILE;
}

JNIEXPORT jint JNICALL Java_hmi_facades_HWPicresAPI_hpSwitchResource(JNIEnv *env, jobject obj, jint w, jint h,
        jstring file)
{
    return fileExists(env, file) ? 0 : HPR_ERRORCODE_FILE;
}

JNIEXPORT jint JNICALL Java_hmi_facades_HWPicresAPI_hpAddResourceFile(JNIEnv *env, jobject obj, jstring file)
{
    return fileExists(env, file) ? 0 : HPR_ERRORCODE_FILE;
}

JNIEXPORT void JNICALL Java_hmi_facades_HWPicresAPI_hpLock(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&g_userLock);
}

JNIEXPORT void JNICALL Java_hmi_facades_HWPicresAPI_hpUnlock(JNIEnv *env, jobject obj)
{
    pthread_mutex_unlock(&g_userLock);
}

/* Switches to the resource set of that index and returns the set used: the private index the
 * resource mappings give for it, else the index itself. */
JNIEXPORT jint JNICALL Java_hmi_facades_HWPicresAPI_hpSwitchResourceIndex(JNIEnv *env, jobject obj, jint index)
{
    int i, used = index;
    if (index < 0)
        return HPR_ERRORCODE_INPARAMS;
    pthread_mutex_lock(&g_lock);
    for (i = 0; i < g_numResMappings; i++)
        if (g_resCommon[i] == index)
            used = g_resPrivate[i];
    pthread_mutex_unlock(&g_lock);
    return used;
}

JNIEXPORT jint JNICALL Java_hmi_facades_HWPicresAPI_hpSetKtmcMapping(JNIEnv *env, jobject obj, jint item, jint value)
{
    if (item < 0 || item >= MAX_ITEMS)
        return HPR_ERRORCODE_INPARAMS;
    pthread_mutex_lock(&g_lock);
    g_ktmc[item] = value;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

/* Uid of a traffic line picture: the mapped value of the resource's status 1 when one is set. */
JNIEXPORT jint JNICALL Java_hmi_facades_HWPicresAPI_hpGetKtmcLineUId(JNIEnv *env, jobject obj, jobject info)
{
    jint status, mapped = 0;
    if (info == NULL)
        return 0;
    status = callInt(env, info, "getStatus1");
    pthread_mutex_lock(&g_lock);
    if (status >= 0 && status < MAX_ITEMS)
        mapped = g_ktmc[status];
    pthread_mutex_unlock(&g_lock);
    return mapped != 0 ? mapped : uidOf(env, info);
}

JNIEXPORT jint JNICALL Java_hmi_facades_HWPicresAPI_hpSetDayMode(JNIEnv *env, jobject obj, jint isDay)
{
    pthread_mutex_lock(&g_lock);
    g_isDay = isDay != 0;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_hmi_facades_HWPicresAPI_hpSetGetUIDByResInfoListener(JNIEnv *env, jobject obj,
        jobject listener)
{
    pthread_mutex_lock(&g_lock);
    if (g_uidListener != NULL)
        (*env)->DeleteGlobalRef(env, g_uidListener);
    g_uidListener = listener != NULL ? (*env)->NewGlobalRef(env, listener) : NULL;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

/* Reads pairs of int getters from the first n items of arr into two tables; the count kept. */
static int readPairs(JNIEnv *env, jobjectArray arr, jint n, const char *k, const char *v, int *keys, int *values)
{
    int i, len, count = 0;
    if (arr == NULL)
        return 0;
    len = (*env)->GetArrayLength(env, arr);
    for (i = 0; i < n && i < len && count < MAX_ITEMS; i++) {
        jobject o = (*env)->GetObjectArrayElement(env, arr, i);
        if (o != NULL) {
            keys[count] = callInt(env, o, k);
            values[count++] = callInt(env, o, v);
            (*env)->DeleteLocalRef(env, o);
        }
    }
    return count;
}

JNIEXPORT jint JNICALL Java_hmi_facades_HWPicresAPI_hpSetResourceMappings(JNIEnv *env, jobject obj,
        jobjectArray arr, jint n)
{
    int keys[MAX_ITEMS], values[MAX_ITEMS], count = readPairs(env, arr, n, "getCommonIndex", "getPrivateIndex", keys, values);
    pthread_mutex_lock(&g_lock);
    memcpy(g_resCommon, keys, sizeof(int) * count);
    memcpy(g_resPrivate, values, sizeof(int) * count);
    g_numResMappings = count;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_hmi_facades_HWPicresAPI_hpSetPoiCodeMappings(JNIEnv *env, jobject obj,
        jobjectArray arr, jint n)
{
    int keys[MAX_ITEMS], values[MAX_ITEMS], count = readPairs(env, arr, n, "getKey", "getValue", keys, values);
    pthread_mutex_lock(&g_lock);
    memcpy(g_poiKey, keys, sizeof(int) * count);
    memcpy(g_poiValue, values, sizeof(int) * count);
    g_numPoiMappings = count;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_hmi_facades_HWPicresAPI_hpLoadImageByUId(JNIEnv *env, jobject obj, jint uid,
        jobject offset, jint blData, jobject image)
{
    return fillImage(env, uid, offset, blData, image);
}

JNIEXPORT jint JNICALL Java_hmi_facades_HWPicresAPI_hpLoadImageByResInfo(JNIEnv *env, jobject obj, jobject info,
        jobject outUid, jobject offset, jint blData, jobject image)
{
    jint uid;
    if (info == NULL)
        return HPR_ERRORCODE_INPARAMS;
    uid = uidOf(env, info);
    setInt(env, outUid, "setData", uid);
    return fillImage(env, uid, offset, blData, image);
}
