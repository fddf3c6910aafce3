/*
 * Stand-in for libCheckEcg, the ECG analysis library the app loads with System.loadLibrary("CheckEcg").
 * It gives the native members of com.fennobex.model.comm.ecgdata.CheckEcg and EcgData,
 * com.fennobex.comm.ecgdata.SegMgrSingletonAnalysis and com.fennobex.comm.staticecg.StaticEcgFileLoader:
 * the sample rate, a plain R-peak detector (steep slope above an adaptive threshold, refractory time)
 * over the samples given, and the calls back into Java those classes expect.
 * Samples are 12-bit values around 2048 at 200 Hz (EcgAvg averages freq/50 = 4 points in ecg4Average).
 * Bytes given to addBluetoothData are read as 16-bit little-endian samples, handed on in packages of 20.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define SAMPLE_FREQ 200
#define LEARN_SAMPLES SAMPLE_FREQ            /* the first second only learns the amplitude */
#define REFRACTORY (SAMPLE_FREQ / 4)         /* no second beat within 250 ms */
#define MIN_AMPLITUDE 20.0f
#define PACKAGE_SAMPLES 20

typedef struct {
    long n;            /* samples seen */
    float hist[4];     /* the last four samples */
    float baseline;
    float level;       /* decaying maximum of the slope */
    int inPeak;
    float peakAmp;
    long peakIdx, lastBeat, minIdx;
    float minVal;
    int downToUp, minPos, maxPos;
} Detector;

/*
 * One sample; returns the beat-to-beat interval in samples when a beat has just been found, else 0.
 * A beat is a run of steep slope (the change over 20 ms above half its recent maximum) outside the refractory
 * time; its place is the sample furthest from the baseline in that run.
 */
static float detect(Detector *d, float x) {
    float rr = 0, slope, v;
    if (d->n == 0) d->baseline = x;
    d->baseline += (x - d->baseline) / 100.0f;
    v = x - d->baseline;
    if (v < d->minVal) { d->minVal = v; d->minIdx = d->n; }
    if (v < 0) v = -v;
    slope = d->n >= 4 ? x - d->hist[d->n % 4] : 0;
    if (slope < 0) slope = -slope;
    d->hist[d->n % 4] = x;
    d->level *= 0.998f;
    if (slope > d->level) d->level = slope;
    if (d->n >= LEARN_SAMPLES && d->level > MIN_AMPLITUDE) {
        if (slope > 0.5f * d->level && (d->lastBeat < 0 || d->n - d->lastBeat > REFRACTORY)) {
            if (!d->inPeak || v > d->peakAmp) { d->peakAmp = v; d->peakIdx = d->n; }
            d->inPeak = 1;
        } else if (d->inPeak) {
            d->inPeak = 0;
            if (d->lastBeat >= 0) rr = (float) (d->peakIdx - d->lastBeat);
            d->downToUp = (int) (d->n - d->peakIdx);
            d->maxPos = d->downToUp;
            d->minPos = (int) (d->n - d->minIdx);
            d->lastBeat = d->peakIdx;
            d->minVal = 0;
            d->minIdx = d->n;
        }
    }
    d->n++;
    return rr;
}

static Detector *newDetector(void) {
    Detector *d = calloc(1, sizeof(Detector));
    d->lastBeat = -1;
    return d;
}

static void setIntField(JNIEnv *env, jobject obj, const char *name, int value) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I");
    if (f) (*env)->SetIntField(env, obj, f, value);
}

/* ---- model.comm.ecgdata.EcgData ---- */
JNIEXPORT jint JNICALL Java_com_fennobex_model_comm_ecgdata_EcgData_getEcgSampleFreq(JNIEnv *env, jclass cls) {
    return SAMPLE_FREQ;
}

/* ---- model.comm.ecgdata.CheckEcg ---- */
JNIEXPORT jlong JNICALL Java_com_fennobex_model_comm_ecgdata_CheckEcg_ini(JNIEnv *env, jobject obj) {
    return (jlong) (intptr_t) newDetector();
}

JNIEXPORT void JNICALL Java_com_fennobex_model_comm_ecgdata_CheckEcg_release(JNIEnv *env, jobject obj, jlong inst) {
    free((void *) (intptr_t) inst);
}

/* iFilt asks for no extra filter here: the callers hand in samples EcgAvg has already averaged */
JNIEXPORT jfloat JNICALL Java_com_fennobex_model_comm_ecgdata_CheckEcg_FindHeart(JNIEnv *env, jobject obj,
        jfloat raw, jchar iFilt, jlong inst) {
    Detector *d = (Detector *) (intptr_t) inst;
    float rr;
    if (d == NULL) return 0;
    rr = detect(d, raw);
    if (rr > 0) {
        setIntField(env, obj, "nDownToUpIndex", d->downToUp);
        setIntField(env, obj, "nMaxPos", d->maxPos);
        setIntField(env, obj, "nMinPos", d->minPos);
    }
    return rr;
}

/* ---- comm.ecgdata.SegMgrSingletonAnalysis ---- */
/* one onReceiveResult(type, subtype, hr, rr seconds) a beat: type N (1), or S (3) with onArryThmia() for a beat
   coming 20 % or more before the mean interval; subtype faster (1) above 100 bpm, slower (2) below 60 */
JNIEXPORT void JNICALL Java_com_fennobex_comm_ecgdata_SegMgrSingletonAnalysis_analysisData(JNIEnv *env, jobject obj,
        jshortArray value, jint len) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID onResult = (*env)->GetMethodID(env, cls, "onReceiveResult", "(BBSF)V");
    jmethodID onArrythmia = (*env)->GetMethodID(env, cls, "onArryThmia", "()V");
    jshort *s = (*env)->GetShortArrayElements(env, value, NULL);
    Detector *d = newDetector();
    float sum = 0;
    int beats = 0, i;
    for (i = 0; i < len; i++) {
        float rr = detect(d, s[i]);
        if (rr > 0) {
            float sec = rr / SAMPLE_FREQ;
            short hr = (short) (60.0f / sec);
            jbyte type = 1, subtype = hr > 100 ? 1 : (hr < 60 ? 2 : 0);
            if (beats > 0 && rr < 0.8f * sum / beats) {
                type = 3;
                (*env)->CallVoidMethod(env, obj, onArrythmia);
            }
            sum += rr;
            beats++;
            (*env)->CallVoidMethod(env, obj, onResult, type, subtype, hr, sec);
        }
    }
    free(d);
    (*env)->ReleaseShortArrayElements(env, value, s, JNI_ABORT);
}

/* ---- comm.staticecg.StaticEcgFileLoader ---- */
typedef struct {
    int carry;         /* a low byte waiting for its high byte, or -1 */
    int packageIndex;
    long samples;
} Loader;

JNIEXPORT jlong JNICALL Java_com_fennobex_comm_staticecg_StaticEcgFileLoader_ini(JNIEnv *env, jobject obj) {
    Loader *l = calloc(1, sizeof(Loader));
    l->carry = -1;
    return (jlong) (intptr_t) l;
}

JNIEXPORT void JNICALL Java_com_fennobex_comm_staticecg_StaticEcgFileLoader_release(JNIEnv *env, jobject obj,
        jlong inst) {
    free((void *) (intptr_t) inst);
}

/* onGetEcgRespData(samples, scanData (none in this format), ms of the first sample, package number from 1) */
JNIEXPORT void JNICALL Java_com_fennobex_comm_staticecg_StaticEcgFileLoader_addBluetoothData(JNIEnv *env,
        jobject obj, jbyteArray data, jint len, jlong inst) {
    Loader *l = (Loader *) (intptr_t) inst;
    jmethodID onData = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), "onGetEcgRespData", "([S[SJI)V");
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    jshort pkg[PACKAGE_SAMPLES];
    int count = 0, i;
    for (i = 0; i <= len; i++) {
        if (i < len) {
            int byte = b[i] & 0xff;
            if (l->carry < 0) { l->carry = byte; continue; }
            pkg[count++] = (jshort) ((l->carry | (byte << 8)) & 0x0fff);
            l->carry = -1;
        }
        if (count == PACKAGE_SAMPLES || (i == len && count > 0)) {
            jshortArray arr = (*env)->NewShortArray(env, count);
            jshortArray scan = (*env)->NewShortArray(env, 0);
            (*env)->SetShortArrayRegion(env, arr, 0, count, pkg);
            (*env)->CallVoidMethod(env, obj, onData, arr, scan, (jlong) (l->samples * 1000 / SAMPLE_FREQ),
                    (jint) ++l->packageIndex);
            (*env)->DeleteLocalRef(env, arr);
            (*env)->DeleteLocalRef(env, scan);
            l->samples += count;
            count = 0;
            if ((*env)->ExceptionCheck(env)) break;
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
}
