/*
 * libMonogramGraphics: JNI side of Font, TextShaper and GlyphRenderer
 * (com.welvinia.monogram.graphics), built on FreeType and HarfBuzz.
 *
 * Native objects live in a table; Java holds int handles (index + 1, 0 = none).
 * Shapers and renderers keep the font's handle, not its pointer, so destroying
 * them never touches a font that may already be gone.
 *
 * Units: font metrics, advances, offsets and bounds are font units; glyph images
 * are pixels. Every y handed to Java grows downward from the baseline.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <ft2build.h>
#include FT_FREETYPE_H
#include FT_OUTLINE_H
#include <hb.h>
#include <hb-ot.h>

#define JNI(cls, name) JNICALL Java_com_welvinia_monogram_graphics_##cls##_##name
#define MAX_FEATURES 16

enum { FONT = 1, SHAPER, RENDERER };

typedef struct {
    FT_Library lib;     /* one library per font, so fonts never share FreeType state */
    FT_Face face;       /* rasterizing */
    hb_font_t *hb;      /* shaping and metrics, scale = units per em */
} Font;

typedef struct {
    jint font;
    unsigned count;
    hb_feature_t features[MAX_FEATURES];
} Shaper;

typedef struct {
    jint font;
    jint size;          /* pixels per em */
    jfloat stroke;      /* pixels */
} Renderer;

/* ---- handle table ---- */

static struct { int kind; void *obj; } *slots;
static int nslots;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static jint put(int kind, void *obj)
{
    int i;
    jint h = 0;
    pthread_mutex_lock(&lock);
    for (i = 0; i < nslots && slots[i].obj; i++)
        ;
    if (i == nslots) {
        void *grown = realloc(slots, (nslots * 2 + 16) * sizeof *slots);
        if (grown) {
            slots = grown;
            memset(slots + nslots, 0, (nslots + 16) * sizeof *slots);
            nslots = nslots * 2 + 16;
        }
    }
    if (i < nslots) {
        slots[i].kind = kind;
        slots[i].obj = obj;
        h = i + 1;
    }
    pthread_mutex_unlock(&lock);
    return h;
}

/* Returns the object for handle h if it is of the given kind; take also frees the slot. */
static void *lookup(jint h, int kind, int take)
{
    void *obj = NULL;
    pthread_mutex_lock(&lock);
    if (h > 0 && h <= nslots && slots[h - 1].kind == kind) {
        obj = slots[h - 1].obj;
        if (take)
            slots[h - 1].obj = NULL, slots[h - 1].kind = 0;
    }
    pthread_mutex_unlock(&lock);
    return obj;
}

#define get(h, kind) lookup(h, kind, 0)

/* A zeroed object of the given kind in a new slot; 0 when out of memory. */
static jint create(int kind, size_t size)
{
    void *obj = calloc(1, size);
    jint h = obj ? put(kind, obj) : 0;
    if (!h)
        free(obj);
    return h;
}

/* ---- Font ---- */

static void font_free(Font *f)
{
    if (!f)
        return;
    if (f->hb)
        hb_font_destroy(f->hb);
    if (f->lib)
        FT_Done_FreeType(f->lib); /* also closes f->face */
    free(f);
}

JNIEXPORT jint JNI(Font, nativeInitialize)(JNIEnv *env, jclass cls, jstring path)
{
    Font *f;
    const char *p;
    jint h = 0;
    if (!path || !(f = calloc(1, sizeof *f)))
        return 0;
    if ((p = (*env)->GetStringUTFChars(env, path, NULL))) {
        if (!FT_Init_FreeType(&f->lib) && !FT_New_Face(f->lib, p, 0, &f->face)) {
            hb_blob_t *blob = hb_blob_create_from_file(p);
            hb_face_t *face = hb_face_create(blob, 0);
            f->hb = hb_font_create(face); /* scale defaults to units per em */
            hb_ot_font_set_funcs(f->hb);
            hb_face_destroy(face);
            hb_blob_destroy(blob);
            h = put(FONT, f);
        }
        (*env)->ReleaseStringUTFChars(env, path, p);
    }
    if (!h)
        font_free(f);
    return h;
}

JNIEXPORT void JNI(Font, nativeDestroy)(JNIEnv *env, jclass cls, jint font)
{
    font_free(lookup(font, FONT, 1));
}

JNIEXPORT jstring JNI(Font, nativeGetFamilyName)(JNIEnv *env, jclass cls, jint font)
{
    Font *f = get(font, FONT);
    const char *s;
    jchar buf[256];
    int n;
    if (!f)
        return NULL;
    /* FreeType names are 8-bit (Latin-1 at most), so widen byte by byte. */
    s = f->face->family_name ? f->face->family_name : "";
    for (n = 0; s[n] && n < 256; n++)
        buf[n] = (unsigned char) s[n];
    return (*env)->NewString(env, buf, n);
}

JNIEXPORT jint JNI(Font, nativeGetUnitsPerEm)(JNIEnv *env, jclass cls, jint font)
{
    Font *f = get(font, FONT);
    return f ? f->face->units_per_EM : 0;
}

/* Above the baseline, positive. */
JNIEXPORT jint JNI(Font, nativeGetAscender)(JNIEnv *env, jclass cls, jint font)
{
    Font *f = get(font, FONT);
    return f ? f->face->ascender : 0;
}

/* Below the baseline, negative (FreeType's sign). */
JNIEXPORT jint JNI(Font, nativeGetDescender)(JNIEnv *env, jclass cls, jint font)
{
    Font *f = get(font, FONT);
    return f ? f->face->descender : 0;
}

/* Baseline-to-baseline distance: ascender - descender + line gap. */
JNIEXPORT jint JNI(Font, nativeGetLeading)(JNIEnv *env, jclass cls, jint font)
{
    Font *f = get(font, FONT);
    return f ? f->face->height : 0;
}

JNIEXPORT jint JNI(Font, nativeMeasureGlyphAdvance)(JNIEnv *env, jclass cls, jint font, jint glyph)
{
    Font *f = get(font, FONT);
    return f ? hb_font_get_glyph_h_advance(f->hb, glyph) : 0;
}

/* Ink box in font units, y down, baseline at 0; all zero for an empty or unknown glyph. */
JNIEXPORT void JNI(Font, nativeMeasureGlyphBounds)(JNIEnv *env, jclass cls, jint font, jint glyph, jobject rect)
{
    Font *f = get(font, FONT);
    hb_glyph_extents_t e = { 0, 0, 0, 0 };
    jmethodID set;
    if (!rect)
        return;
    if (f)
        hb_font_get_glyph_extents(f->hb, glyph, &e); /* y up, height negative */
    set = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, rect), "set", "(IIII)V");
    if (set)
        (*env)->CallVoidMethod(env, rect, set, e.x_bearing, -e.y_bearing,
                               e.x_bearing + e.width, -(e.y_bearing + e.height));
}

/* hex: the code point as hex digits, e.g. "41" for 'A'. */
JNIEXPORT jboolean JNI(Font, nativeGlyphExists)(JNIEnv *env, jclass cls, jint font, jstring hex)
{
    Font *f = get(font, FONT);
    const char *s;
    char *end;
    unsigned long cp;
    hb_codepoint_t glyph;
    jboolean found = JNI_FALSE;
    if (!f || !hex || !(s = (*env)->GetStringUTFChars(env, hex, NULL)))
        return JNI_FALSE;
    cp = strtoul(s, &end, 16);
    found = end != s && !*end && hb_font_get_nominal_glyph(f->hb, cp, &glyph);
    (*env)->ReleaseStringUTFChars(env, hex, s);
    return found;
}

/* ---- TextShaper ---- */

JNIEXPORT jint JNI(TextShaper, nativeCreate)(JNIEnv *env, jclass cls)
{
    return create(SHAPER, sizeof(Shaper));
}

JNIEXPORT void JNI(TextShaper, nativeDestroy)(JNIEnv *env, jclass cls, jint shaper)
{
    free(lookup(shaper, SHAPER, 1));
}

JNIEXPORT void JNI(TextShaper, nativeSetFont)(JNIEnv *env, jclass cls, jint shaper, jint font)
{
    Shaper *s = get(shaper, SHAPER);
    if (s)
        s->font = font;
}

/* tag: packed OpenType tag; value 0 turns the feature off, 1 on, n > 1 picks alternate n. */
JNIEXPORT void JNI(TextShaper, nativeSetFeatureValue)(JNIEnv *env, jclass cls, jint shaper, jlong tag, jint value)
{
    Shaper *s = get(shaper, SHAPER);
    unsigned i;
    if (!s)
        return;
    for (i = 0; i < s->count && s->features[i].tag != (hb_tag_t) tag; i++)
        ;
    if (i == MAX_FEATURES)
        return;
    if (i == s->count)
        s->count++;
    s->features[i].tag = (hb_tag_t) tag;
    s->features[i].value = (unsigned) value;
    s->features[i].start = HB_FEATURE_GLOBAL_START;
    s->features[i].end = HB_FEATURE_GLOBAL_END;
}

/* New TextInfo in visual order; offsets and advances in font units, y down. */
JNIEXPORT jobject JNI(TextShaper, nativeShape)(JNIEnv *env, jclass cls, jint shaper, jstring text)
{
    Shaper *s = get(shaper, SHAPER);
    Font *f = s ? get(s->font, FONT) : NULL;
    jclass infoCls = (*env)->FindClass(env, "com/welvinia/monogram/graphics/TextInfo");
    jmethodID ctor, set;
    hb_buffer_t *buf;
    hb_glyph_info_t *info = NULL;
    hb_glyph_position_t *pos = NULL;
    unsigned n = 0, i;
    jobject result;
    if (!infoCls || !(ctor = (*env)->GetMethodID(env, infoCls, "<init>", "(I)V"))
            || !(set = (*env)->GetMethodID(env, infoCls, "set", "(IIIIII)V")))
        return NULL;
    buf = hb_buffer_create();
    if (f && text) {
        jsize len = (*env)->GetStringLength(env, text);
        const jchar *chars = (*env)->GetStringChars(env, text, NULL);
        if (chars) {
            hb_buffer_add_utf16(buf, chars, len, 0, len);
            (*env)->ReleaseStringChars(env, text, chars);
            hb_buffer_guess_segment_properties(buf);
            hb_shape(f->hb, buf, s->features, s->count);
            info = hb_buffer_get_glyph_infos(buf, &n);
            pos = hb_buffer_get_glyph_positions(buf, NULL);
        }
    }
    result = (*env)->NewObject(env, infoCls, ctor, (jint) n);
    for (i = 0; result && i < n && !(*env)->ExceptionCheck(env); i++)
        (*env)->CallVoidMethod(env, result, set, (jint) i, (jint) info[i].codepoint,
                               pos[i].x_offset, -pos[i].y_offset, pos[i].x_advance, -pos[i].y_advance);
    hb_buffer_destroy(buf);
    return result;
}

/* ---- GlyphRenderer ---- */

JNIEXPORT jint JNI(GlyphRenderer, nativeCreate)(JNIEnv *env, jclass cls)
{
    return create(RENDERER, sizeof(Renderer));
}

JNIEXPORT void JNI(GlyphRenderer, nativeDestroy)(JNIEnv *env, jclass cls, jint renderer)
{
    free(lookup(renderer, RENDERER, 1));
}

JNIEXPORT void JNI(GlyphRenderer, nativeSetFont)(JNIEnv *env, jclass cls, jint renderer, jint font)
{
    Renderer *r = get(renderer, RENDERER);
    if (r)
        r->font = font;
}

JNIEXPORT void JNI(GlyphRenderer, nativeSetFontSize)(JNIEnv *env, jclass cls, jint renderer, jint size)
{
    Renderer *r = get(renderer, RENDERER);
    if (r)
        r->size = size;
}

JNIEXPORT jint JNI(GlyphRenderer, nativeGetFontSize)(JNIEnv *env, jclass cls, jint renderer)
{
    Renderer *r = get(renderer, RENDERER);
    return r ? r->size : 0;
}

JNIEXPORT void JNI(GlyphRenderer, nativeSetStrokeWidth)(JNIEnv *env, jclass cls, jint renderer, jfloat width)
{
    Renderer *r = get(renderer, RENDERER);
    if (r)
        r->stroke = width;
}

JNIEXPORT jfloat JNI(GlyphRenderer, nativeGetStrokeWidth)(JNIEnv *env, jclass cls, jint renderer)
{
    Renderer *r = get(renderer, RENDERER);
    return r ? r->stroke : 0;
}

/* Copies an 8-bit coverage bitmap into a new ALPHA_8 Bitmap. */
static jobject make_bitmap(JNIEnv *env, const FT_Bitmap *bm)
{
    jclass bmpCls = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass cfgCls = bmpCls ? (*env)->FindClass(env, "android/graphics/Bitmap$Config") : NULL;
    jfieldID alpha8;
    jmethodID create, rowBytes, copy;
    jobject bmp, direct;
    const unsigned char *src;
    unsigned char *px;
    jint stride;
    unsigned y;
    if (!cfgCls
            || !(alpha8 = (*env)->GetStaticFieldID(env, cfgCls, "ALPHA_8", "Landroid/graphics/Bitmap$Config;"))
            || !(create = (*env)->GetStaticMethodID(env, bmpCls, "createBitmap",
                    "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"))
            || !(rowBytes = (*env)->GetMethodID(env, bmpCls, "getRowBytes", "()I"))
            || !(copy = (*env)->GetMethodID(env, bmpCls, "copyPixelsFromBuffer", "(Ljava/nio/Buffer;)V")))
        return NULL;
    bmp = (*env)->CallStaticObjectMethod(env, bmpCls, create, (jint) bm->width, (jint) bm->rows,
                                         (*env)->GetStaticObjectField(env, cfgCls, alpha8));
    if (!bmp || (*env)->ExceptionCheck(env))
        return NULL;
    /* Rows of the Bitmap may be padded; fill a buffer laid out exactly like it. */
    stride = (*env)->CallIntMethod(env, bmp, rowBytes);
    if (stride < (jint) bm->width || !(px = calloc(stride, bm->rows)))
        return NULL;
    /* With a negative pitch the top row is last in memory; pitch always steps one row down. */
    src = bm->buffer + (bm->pitch < 0 ? (long) -bm->pitch * (bm->rows - 1) : 0);
    for (y = 0; y < bm->rows; y++)
        memcpy(px + (size_t) y * stride, src + (long) y * bm->pitch, bm->width);
    direct = (*env)->NewDirectByteBuffer(env, px, (jlong) stride * bm->rows);
    if (direct)
        (*env)->CallVoidMethod(env, bmp, copy, direct);
    free(px);
    return direct && !(*env)->ExceptionCheck(env) ? bmp : NULL;
}

/*
 * GlyphImage(top, left, bitmap) at the current pixel size: left is the bitmap's x
 * from the pen, top its y from the baseline (y down, so -bitmap_top). Null when
 * the glyph has no pixels or cannot be loaded.
 */
JNIEXPORT jobject JNI(GlyphRenderer, nativeGenerateImage)(JNIEnv *env, jclass cls, jint renderer, jint glyph)
{
    Renderer *r = get(renderer, RENDERER);
    Font *f = r ? get(r->font, FONT) : NULL;
    jclass imgCls;
    jmethodID ctor;
    jobject bmp;
    FT_GlyphSlot slot;
    if (!f || r->size <= 0)
        return NULL;
    slot = f->face->glyph;
    /* Unhinted, so the image matches the linearly scaled layout done in Java. */
    if (FT_Set_Pixel_Sizes(f->face, 0, r->size)
            || FT_Load_Glyph(f->face, glyph, FT_LOAD_NO_HINTING | FT_LOAD_NO_BITMAP)
            || slot->format != FT_GLYPH_FORMAT_OUTLINE)
        return NULL;
    if (r->stroke > 0) {
        /* Grow by the stroke width in total, half on each side. */
        FT_Pos s = (FT_Pos) (r->stroke * 64);
        FT_Outline_EmboldenXY(&slot->outline, s, s);
        FT_Outline_Translate(&slot->outline, -s / 2, -s / 2);
    }
    if (FT_Render_Glyph(slot, FT_RENDER_MODE_NORMAL) || slot->bitmap.pixel_mode != FT_PIXEL_MODE_GRAY
            || !slot->bitmap.width || !slot->bitmap.rows)
        return NULL;
    if (!(bmp = make_bitmap(env, &slot->bitmap)))
        return NULL;
    imgCls = (*env)->FindClass(env, "com/welvinia/monogram/graphics/GlyphImage");
    if (!imgCls || !(ctor = (*env)->GetMethodID(env, imgCls, "<init>", "(IILandroid/graphics/Bitmap;)V")))
        return NULL;
    return (*env)->NewObject(env, imgCls, ctor, (jint) -slot->bitmap_top, (jint) slot->bitmap_left, bmp);
}
