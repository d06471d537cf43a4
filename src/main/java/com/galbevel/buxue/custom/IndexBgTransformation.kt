/*
 * A Glide transformation that draws the source picture and then paints translucent black over it.
 * Its equality, hash and disk-cache key all come from one constant string, so Glide treats every
 * instance as the same transformation.
 */
package com.galbevel.buxue.custom

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Dims a background picture so that white text laid over it stays readable.
 */
class IndexBgTransformation : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The result keeps the source's size and ignores outWidth and outHeight; the bitmap comes
        // from Glide's pool.
        val result = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(toTransform, 0f, 0f, null)
        // An alpha of 80 out of 255 is about 31% black.
        canvas.drawColor(Color.argb(80, 0, 0, 0))
        return result
    }

    /**
     * Glide reuses cached results under this key, so the ID must change whenever the drawing
     * changes.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray())
    }

    override fun equals(other: Any?) = other is IndexBgTransformation

    override fun hashCode() = ID.hashCode()

    companion object {
        private const val ID = "com.galbevel.buxue.custom.IndexBgTransformation"
    }
}
