/*
 * Native part of superres.SuperResolution.resolve: transfers the high spatial frequencies of a
 * texture image into a low-resolution multi-spectral image.
 *
 * The texture's bands are averaged and brought onto the low-res grid by area averaging. In each
 * block the texture's detail (texture less its local mean, made zero-mean over the block) is
 * scaled by the ratio of the band's and the texture's standard deviations and added to each band.
 * Iterative back-projection then restores each band's local mean (binomial 3 x 3 blur), with
 * corrections kept zero-mean so every block keeps its band means. Iterations stop at
 * max_iterations or when the relative correction falls below tolerance.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

typedef struct {
    int x0, y0, w, h;
    double improvement;
} Block;

typedef struct {
    int width, height, bands;
    const double *low;   /* input bands */
    double *result;      /* output bands */
    double *low_mean;    /* local mean of each input band */
    double *tmp;         /* scratch, one per band */
    Block *blocks;
    int nblocks;
    int inner, max_iterations;
    double tolerance;
    int next;            /* next block to take */
    int begin, end;      /* blocks of this batch */
    int init;            /* 1: first pass sets up the texture detail */
    const double *texture;
    pthread_mutex_t lock;
} Job;

/* Binomial 3 x 3 local mean of src over the block, clamped at the block's edges. */
static void blur(const double *src, double *dst, int stride, const Block *bk) {
    for (int y = 0; y < bk->h; y++) {
        for (int x = 0; x < bk->w; x++) {
            double s = 0.0;
            for (int dy = -1; dy <= 1; dy++) {
                int yy = y + dy < 0 ? 0 : (y + dy >= bk->h ? bk->h - 1 : y + dy);
                for (int dx = -1; dx <= 1; dx++) {
                    int xx = x + dx < 0 ? 0 : (x + dx >= bk->w ? bk->w - 1 : x + dx);
                    s += (dx ? 1 : 2) * (dy ? 1 : 2) * src[(bk->y0 + yy) * stride + bk->x0 + xx];
                }
            }
            dst[(bk->y0 + y) * stride + bk->x0 + x] = s / 16.0;
        }
    }
}

static double block_mean(const double *a, int stride, const Block *bk) {
    double s = 0.0;
    for (int y = 0; y < bk->h; y++)
        for (int x = 0; x < bk->w; x++)
            s += a[(bk->y0 + y) * stride + bk->x0 + x];
    return s / ((double) bk->w * bk->h);
}

static double block_std(const double *a, int stride, const Block *bk) {
    double m = block_mean(a, stride, bk), s = 0.0;
    for (int y = 0; y < bk->h; y++)
        for (int x = 0; x < bk->w; x++) {
            double d = a[(bk->y0 + y) * stride + bk->x0 + x] - m;
            s += d * d;
        }
    return sqrt(s / ((double) bk->w * bk->h));
}

/* Adds the scaled texture detail to every band of the block. */
static void init_block(Job *job, const Block *bk) {
    int wh = job->width * job->height, stride = job->width;
    double *detail = job->tmp;
    blur(job->texture, detail, stride, bk);
    for (int y = 0; y < bk->h; y++)
        for (int x = 0; x < bk->w; x++) {
            int i = (bk->y0 + y) * stride + bk->x0 + x;
            detail[i] = job->texture[i] - detail[i];
        }
    double dm = block_mean(detail, stride, bk);
    double ts = block_std(job->texture, stride, bk);
    for (int b = 0; b < job->bands; b++) {
        const double *low = job->low + (size_t) b * wh;
        double *res = job->result + (size_t) b * wh;
        double gain = ts > 0.0 ? block_std(low, stride, bk) / ts : 0.0;
        blur(low, job->low_mean + (size_t) b * wh, stride, bk);
        for (int y = 0; y < bk->h; y++)
            for (int x = 0; x < bk->w; x++) {
                int i = (bk->y0 + y) * stride + bk->x0 + x;
                res[i] = low[i] + gain * (detail[i] - dm);
            }
    }
}

/* One back-projection step over the block; returns the relative size of the correction. */
static double step_block(Job *job, const Block *bk) {
    int wh = job->width * job->height, stride = job->width;
    double cc = 0.0, rr = 0.0;
    for (int b = 0; b < job->bands; b++) {
        double *res = job->result + (size_t) b * wh;
        double *corr = job->tmp + (size_t) b * wh;
        const double *lm = job->low_mean + (size_t) b * wh;
        blur(res, corr, stride, bk);
        for (int y = 0; y < bk->h; y++)
            for (int x = 0; x < bk->w; x++) {
                int i = (bk->y0 + y) * stride + bk->x0 + x;
                corr[i] = lm[i] - corr[i];
            }
        double cm = block_mean(corr, stride, bk);
        for (int y = 0; y < bk->h; y++)
            for (int x = 0; x < bk->w; x++) {
                int i = (bk->y0 + y) * stride + bk->x0 + x;
                double c = corr[i] - cm;
                res[i] += c;
                cc += c * c;
                rr += res[i] * res[i];
            }
    }
    return rr > 0.0 ? sqrt(cc / rr) : 0.0;
}

static void *worker(void *arg) {
    Job *job = (Job *) arg;
    for (;;) {
        pthread_mutex_lock(&job->lock);
        int k = job->next < job->end ? job->next++ : -1;
        pthread_mutex_unlock(&job->lock);
        if (k < 0) return NULL;
        Block *bk = &job->blocks[k];
        if (job->init) {
            init_block(job, bk);
            continue;
        }
        int n = job->inner ? job->max_iterations : 1;
        for (int it = 0; it < n; it++) {
            bk->improvement = step_block(job, bk);
            if (bk->improvement < job->tolerance) break;
        }
    }
}

static void run_batch(Job *job, int threads, int begin, int end) {
    pthread_t ids[256];
    job->next = begin;
    job->begin = begin;
    job->end = end;
    if (threads > end - begin) threads = end - begin;
    if (threads > 256) threads = 256;
    int started = 0;
    for (int t = 1; t < threads; t++)
        if (pthread_create(&ids[started], NULL, worker, job) == 0) started++;
    worker(job);
    for (int t = 0; t < started; t++) pthread_join(ids[t], NULL);
}

static jobject fail(JNIEnv *env, jboolean throw_exception, const char *message) {
    if (throw_exception && !(*env)->ExceptionCheck(env)) {
        jclass cls = (*env)->FindClass(env, "superres/SuperResolutionException");
        if (cls) (*env)->ThrowNew(env, cls, message);
    }
    return NULL;
}

/* Reads an image's fields; returns its pixels, or NULL with a message when they do not fit. */
static double *image_data(JNIEnv *env, jobject img, int *w, int *h, int *b, const char **msg) {
    if (img == NULL) { *msg = "image is null"; return NULL; }
    jclass cls = (*env)->GetObjectClass(env, img);
    *w = (*env)->GetIntField(env, img, (*env)->GetFieldID(env, cls, "width", "I"));
    *h = (*env)->GetIntField(env, img, (*env)->GetFieldID(env, cls, "height", "I"));
    *b = (*env)->GetIntField(env, img, (*env)->GetFieldID(env, cls, "number_of_bands", "I"));
    jobject buf = (*env)->GetObjectField(env, img,
            (*env)->GetFieldID(env, cls, "data", "Ljava/nio/DoubleBuffer;"));
    if (*w <= 0 || *h <= 0) { *msg = "image has no pixels"; return NULL; }
    if (*b <= 0) { *msg = "image has no bands"; return NULL; }
    if (buf == NULL) { *msg = "image has no data buffer"; return NULL; }
    double *data = (double *) (*env)->GetDirectBufferAddress(env, buf);
    jlong cap = (*env)->GetDirectBufferCapacity(env, buf);
    if (data == NULL || cap != (jlong) *w * *h * *b) {
        *msg = "image data buffer does not hold width * height * bands values";
        return NULL;
    }
    return data;
}

JNIEXPORT jobject JNICALL Java_superres_SuperResolution_resolve(JNIEnv *env, jobject self,
                                                                jobject low_res, jobject high_res) {
    jclass sc = (*env)->GetObjectClass(env, self);
    jboolean throw_exception = (*env)->GetBooleanField(env, self,
            (*env)->GetFieldID(env, sc, "throw_exception", "Z"));
    int num_threads = (*env)->GetIntField(env, self, (*env)->GetFieldID(env, sc, "num_threads", "I"));
    int max_iterations = (*env)->GetIntField(env, self, (*env)->GetFieldID(env, sc, "max_iterations", "I"));
    double tolerance = (*env)->GetDoubleField(env, self, (*env)->GetFieldID(env, sc, "tolerance", "D"));
    jboolean inner = (*env)->GetBooleanField(env, self,
            (*env)->GetFieldID(env, sc, "use_inner_iterations", "Z"));
    jboolean debug = (*env)->GetBooleanField(env, self,
            (*env)->GetFieldID(env, sc, "debug_progress", "Z"));
    int hint = (*env)->GetIntField(env, self, (*env)->GetFieldID(env, sc, "block_size_hint", "I"));
    int nbx = (*env)->GetIntField(env, self, (*env)->GetFieldID(env, sc, "nbx", "I"));
    int nby = (*env)->GetIntField(env, self, (*env)->GetFieldID(env, sc, "nby", "I"));
    jobject monitor = (*env)->GetObjectField(env, self,
            (*env)->GetFieldID(env, sc, "progress_monitor", "Lsuperres/ProgressMonitor;"));

    int w, h, nb, tw, th, tb;
    const char *msg = NULL;
    double *low = image_data(env, low_res, &w, &h, &nb, &msg);
    if (low == NULL) return fail(env, throw_exception, msg);
    double *high = image_data(env, high_res, &tw, &th, &tb, &msg);
    if (high == NULL) return fail(env, throw_exception, msg);
    if (tw < w || th < h) return fail(env, throw_exception, "texture image is smaller than the low-resolution image");

    jclass ic = (*env)->GetObjectClass(env, low_res);
    jobject out = (*env)->NewObject(env, ic, (*env)->GetMethodID(env, ic, "<init>", "(III)V"), w, h, nb);
    if (out == NULL) return NULL;
    const char *unused;
    int ow, oh, ob;
    double *result = image_data(env, out, &ow, &oh, &ob, &unused);

    size_t wh = (size_t) w * h;
    double *texture = calloc(wh, sizeof(double));
    double *low_mean = malloc(wh * nb * sizeof(double));
    double *tmp = malloc(wh * nb * sizeof(double));
    if (nbx <= 0) nbx = hint > 0 ? (w + hint / 2) / hint : 1;
    if (nby <= 0) nby = hint > 0 ? (h + hint / 2) / hint : 1;
    if (nbx < 1) nbx = 1;
    if (nby < 1) nby = 1;
    if (nbx > w) nbx = w;
    if (nby > h) nby = h;
    Block *blocks = malloc(sizeof(Block) * nbx * nby);
    if (!texture || !low_mean || !tmp || !blocks) {
        free(texture); free(low_mean); free(tmp); free(blocks);
        return fail(env, throw_exception, "out of memory");
    }

    /* Mean of the texture's bands, area-averaged onto the low-res grid. */
    for (int y = 0; y < h; y++) {
        int ya = (int) ((long) y * th / h), yb = (int) ((long) (y + 1) * th / h);
        for (int x = 0; x < w; x++) {
            int xa = (int) ((long) x * tw / w), xb = (int) ((long) (x + 1) * tw / w);
            double s = 0.0;
            for (int b = 0; b < tb; b++)
                for (int yy = ya; yy < yb; yy++)
                    for (int xx = xa; xx < xb; xx++)
                        s += high[(size_t) b * tw * th + (size_t) yy * tw + xx];
            texture[(size_t) y * w + x] = s / ((double) tb * (yb - ya) * (xb - xa));
        }
    }

    for (int j = 0; j < nby; j++)
        for (int i = 0; i < nbx; i++) {
            Block *bk = &blocks[j * nbx + i];
            bk->x0 = i * w / nbx;
            bk->y0 = j * h / nby;
            bk->w = (i + 1) * w / nbx - bk->x0;
            bk->h = (j + 1) * h / nby - bk->y0;
            bk->improvement = 0.0;
        }
    if (num_threads <= 0) num_threads = (int) sysconf(_SC_NPROCESSORS_ONLN);
    if (num_threads <= 0) num_threads = 1;
    if (debug) printf("superres: %d x %d, %d bands, %d x %d blocks, %d threads\n", w, h, nb, nbx, nby, num_threads);

    Job job = {w, h, nb, low, result, low_mean, tmp, blocks, nbx * nby, inner, max_iterations,
               tolerance, 0, 0, 0, 1, texture};
    pthread_mutex_init(&job.lock, NULL);
    /* The texture detail uses tmp as one band of scratch per block, so the set-up runs in one thread. */
    run_batch(&job, 1, 0, job.nblocks);
    job.init = 0;

    jmethodID progress = NULL;
    if (monitor != NULL) {
        jclass mc = (*env)->GetObjectClass(env, monitor);
        progress = (*env)->GetMethodID(env, mc, "progress", "(ID)Z");
    }
    /* Inner iterations: each block iterates on its own, reported batch by batch of blocks.
       Outer iterations: one step of every block per iteration, reported per iteration. */
    int steps = inner ? (job.nblocks + num_threads - 1) / num_threads : max_iterations;
    for (int s = 0; s < steps; s++) {
        int begin = inner ? s * num_threads : 0;
        int end = inner ? (begin + num_threads < job.nblocks ? begin + num_threads : job.nblocks) : job.nblocks;
        run_batch(&job, num_threads, begin, end);
        double improvement = 0.0;
        for (int k = begin; k < end; k++)
            if (blocks[k].improvement > improvement) improvement = blocks[k].improvement;
        int percent = (int) ((s + 1) * 100L / steps);
        if (debug) printf("superres: %d%% complete, improvement %g\n", percent, improvement);
        if (progress != NULL) {
            jboolean go = (*env)->CallBooleanMethod(env, monitor, progress, percent, improvement);
            if ((*env)->ExceptionCheck(env) || !go) break;
        }
        if (!inner && improvement < tolerance) break;
    }
    pthread_mutex_destroy(&job.lock);
    free(texture); free(low_mean); free(tmp); free(blocks);
    return out;
}
