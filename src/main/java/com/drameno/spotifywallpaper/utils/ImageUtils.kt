/*
 * Bitmap helpers for the wallpaper: a stack blur on a scaled copy, a drawable-to-bitmap converter,
 * a grayscale filter, and three setters that hand a bitmap to WallpaperManager for the home
 * screen, the lock screen or both. The blur makes two passes over one packed-pixel array. A
 * horizontal pass stores per-channel averages in three side arrays, and a vertical pass reads them
 * back and writes the final pixels. The object keeps no mutable state between calls. Setters
 * report failure only through the log, and the converter reports it by returning null.
 */
package com.drameno.spotifywallpaper.utils

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.Toast

object ImageUtils {

    /**
     * Default scale for fastBlur: 0.5 halves each side, so a 1080x2400 bitmap is blurred at
     * 540x1200, a quarter of the pixels.
     */
    private val BITMAP_SCALE = 0.5f
    /**
     * Default radius in pixels of the scaled bitmap, so each pass averages over 2*5+1 = 11 pixels.
     */
    private val BLUR_RADIUS = 5

    /**
     * Stack blur on a scaled-down copy of the bitmap.
     * @param bitmapOriginal the bitmap to blur.
     * @param scale factor the bitmap is scaled by before blurring.
     * @param radius blur radius; below 1 the original bitmap is returned.
     * @return the blurred, scaled bitmap.
     */
    fun fastBlur(bitmapOriginal: Bitmap, scale: Float = BITMAP_SCALE, radius: Int = BLUR_RADIUS): Bitmap {
        // Returns the same object, unscaled and not copied.
        if (radius < 1) {
            return bitmapOriginal
        }
        // Gets the image and scales it to reduce computation.
        val width = Math.round(bitmapOriginal.width * scale)
        val height = Math.round(bitmapOriginal.height * scale)
        // Filter false samples nearest pixels. The copy is mutable so setPixels can write the
        // result into it, and config!! throws if the scaled bitmap reports no config.
        val bitmap = Bitmap.createScaledBitmap(bitmapOriginal, width, height, false).run {copy(config!!, true)}

        val w = bitmap.getWidth()
        val h = bitmap.getHeight()

        val pix = IntArray(w * h)
        // Array of integers representing the colors of all the pixels in the image.
        bitmap.getPixels(pix, 0, w, 0, 0, w, h)

        // The last valid column and row indices, used to clamp sample positions at the right and
        // bottom edges.
        val wm = w - 1
        val hm = h - 1
        // The window holds radius pixels on each side plus the centre, so radius 5 gives 11 slots.
        val stackSize = radius + radius + 1
        // Holds the horizontal-pass averages per channel in row-major order for the vertical pass
        // to read.
        val rShifted = IntArray(w * h)
        val gShifted = IntArray(w * h)
        val bShifted = IntArray(w * h)
        // Caches the clamped position of the pixel entering the window. It is filled only while
        // processing the first row (or first column) and reused for all later ones.
        val vmin = IntArray(Math.max(w, h))

        // divsum squared equals the sum of the triangular weights. For radius 5, divsum is 6, and
        // the weights 1+2+3+4+5+6+5+4+3+2+1 total 36.
        val divsum = (stackSize + 1) shr 1
        var p: Int
        var yi: Int = 0
        var yw: Int = 0
        // Division table: dv[s] = s / divsum², so each weighted sum becomes an average with one
        // lookup. The largest sum, 255*36, stays below the 256*36 entries.
        val dv = IntArray(256 * divsum * divsum)
        for (u in 0..< 256 * divsum * divsum) {
            dv[u] = (u / (divsum * divsum))
        }
        // Circular buffer of the r, g and b values of the pixels currently inside the window.
        val stack = Array(stackSize, { IntArray(3) })
        val r1 = radius + 1
        // Horizontal pass: each row keeps a running weighted sum that slides one column per step,
        // so the work per pixel does not grow with the radius.
        for  (y in 0 until  h) {
            var rSum = 0
            var gSum = 0
            var bSum = 0
            var rOutsum = 0
            var gOutsum = 0
            var bOutsum = 0
            var rInsum = 0
            var gInsum = 0
            var bInsum = 0
            // Primes the window for column 0. Positions past either edge are clamped, so with
            // radius 5 pixel 0 fills six slots with weights 1 to 6.
            for (i in -radius..radius) {
                p = pix[yi + Math.min(wm, Math.max(i, 0))]
                val sir = stack[i + radius]
                sir[0] = (p and 0x00ff0000) shr 16
                sir[1] = (p and 0x0000ff00) shr 8
                sir[2] = (p and 0x000000ff)
                val rbs = r1 - Math.abs(i)
                rSum += sir[0] * rbs
                gSum += sir[1] * rbs
                bSum += sir[2] * rbs
                // Outsum holds the centre and left half, whose weights fall as the window moves
                // right. Insum holds the right half, whose weights rise.
                if (i > 0) {
                    rInsum += sir[0]
                    gInsum += sir[1]
                    bInsum += sir[2]
                } else {
                    rOutsum += sir[0]
                    gOutsum += sir[1]
                    bOutsum += sir[2]
                }
            }
            var stackpointer = radius
            for (x in 0 until w) {
                // yi walks the whole image in row-major order, one step per written pixel.
                rShifted[yi] = dv[rSum]
                gShifted[yi] = dv[gSum]
                bShifted[yi] = dv[bSum]
                // Subtracting outsum lowers every left-side weight by one, which also removes the
                // leftmost pixel's last unit of weight.
                rSum -= rOutsum
                gSum -= gOutsum
                bSum -= bOutsum
                // (stackpointer - radius) mod stackSize is the slot of the pixel leaving the
                // window; that slot is reused for the incoming pixel.
                var stackstart = stackpointer - radius + stackSize
                val sir = stack[stackstart % stackSize]
                rOutsum -= sir[0]
                gOutsum -= sir[1]
                bOutsum -= sir[2]
                if (y == 0) {
                    // The incoming column is x+radius+1, clamped to the right edge. With w=100 and
                    // radius 5, x=97 reads column 99.
                    vmin[x] = Math.min(x + radius + 1, wm)
                }
                p = pix[yw + vmin[x]]
                sir[0] = (p and 0x00ff0000) shr 16
                sir[1] = (p and 0x0000ff00) shr 8
                sir[2] = (p and 0x000000ff)
                rInsum += sir[0]
                gInsum += sir[1]
                bInsum += sir[2]
                // Adding insum raises every right-side weight by one, which gives the new pixel
                // weight 1.
                rSum += rInsum
                gSum += gInsum
                bSum += bInsum
                // Moving the centre one slot shifts that slot's pixel from the rising side to the
                // falling side, so its values leave insum and join outsum.
                stackpointer = (stackpointer + 1)
                stackpointer %= stackSize
                val sirTmp = stack[stackpointer % stackSize]
                rOutsum += sirTmp[0]
                gOutsum += sirTmp[1]
                bOutsum += sirTmp[2]
                rInsum -= sirTmp[0]
                gInsum -= sirTmp[1]
                bInsum -= sirTmp[2]
                yi++
            }
            // yw tracks the start of the current row for reads from pix.
            yw += w
        }
        // Vertical pass: the same sliding window runs down each column, reading the horizontal
        // averages and writing the final pixels.
        for (x in 0 until w) {
            var rSum = 0
            var gSum = 0
            var bSum = 0
            var rOutsum = 0
            var gOutsum = 0
            var bOutsum = 0
            var rInsum = 0
            var gInsum = 0
            var bInsum = 0
            // yp starts radius rows above the top, and Math.max(0, yp) clamps those rows to row 0.
            var yp = -radius * w
            for (i in -radius..radius) {
                yi = Math.max(0, yp) + x
                val sir = stack[i + radius]
                sir[0] = rShifted[yi]
                sir[1] = gShifted[yi]
                sir[2] = bShifted[yi]
                val rbs = r1 - Math.abs(i)
                rSum += rShifted[yi] * rbs
                gSum += gShifted[yi] * rbs
                bSum += bShifted[yi] * rbs
                if (i > 0) {
                    rInsum += sir[0]
                    gInsum += sir[1]
                    bInsum += sir[2]
                } else {
                    rOutsum += sir[0]
                    gOutsum += sir[1]
                    bOutsum += sir[2]
                }
                // Stops advancing at row hm, so when the image is shorter than the radius, the
                // lower primed slots repeat the last row.
                if (i < hm) {
                    yp += w
                }
            }
            yi = x
            var stackpointer = radius
            for (y in 0 until h) {
                // -0x1000000 is 0xFF000000, so the original alpha byte is kept and the averaged r,
                // g and b are packed beneath it.
                pix[yi] = (-0x1000000 and pix[yi]) or (dv[rSum] shl 16) or (dv[gSum] shl 8) or dv[bSum]
                rSum -= rOutsum
                gSum -= gOutsum
                bSum -= bOutsum
                val stackstart = stackpointer - radius + stackSize
                val sir = stack[stackstart % stackSize]
                rOutsum -= sir[0]
                gOutsum -= sir[1]
                bOutsum -= sir[2]
                if (x == 0) {
                    // Stores a row offset (row index times w) of the incoming pixel, clamped to
                    // the bottom row.
                    vmin[y] = Math.min(y + r1, hm) * w
                }
                p = x + vmin[y]
                sir[0] = rShifted[p]
                sir[1] = gShifted[p]
                sir[2] = bShifted[p]
                rInsum += sir[0]
                gInsum += sir[1]
                bInsum += sir[2]
                rSum += rInsum
                gSum += gInsum
                bSum += bInsum
                stackpointer = (stackpointer + 1)
                stackpointer %= stackSize
                val sirtmp = stack[stackpointer]
                rOutsum += sirtmp[0]
                gOutsum += sirtmp[1]
                bOutsum += sirtmp[2]
                rInsum -= sirtmp[0]
                gInsum -= sirtmp[1]
                bInsum -= sirtmp[2]
                yi += w
            }
        }
        // Writes the result into the mutable scaled copy, which is returned. The input bitmap is
        // left unchanged.
        bitmap.setPixels(pix, 0, w, 0, 0, w, h)
        return bitmap
    }


    /**
     * converts a drawable to a bitmap.
     * @param drawable the drawable to convert.
     * @return the drawable as a bitmap, or null if it could not be converted.
     */
    fun drawableToBitMap(drawable: Drawable?): Bitmap? {
        if (drawable == null) {
            return null
        }
        try {
            // A BitmapDrawable hands back its own bitmap object. Any other drawable is drawn onto
            // a new bitmap at its intrinsic size.
            val bitmap: Bitmap? = if (drawable is BitmapDrawable) {
                drawable.bitmap
            } else {
                val created = Bitmap.createBitmap(
                        drawable.intrinsicWidth, drawable.intrinsicHeight,
                        if (drawable.opacity != PixelFormat.OPAQUE)
                            Bitmap.Config.ARGB_8888
                        else
                            Bitmap.Config.RGB_565)
                val canvas = Canvas(created)
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                drawable.draw(canvas)
                created
            }
            return bitmap
        } catch (e: Exception) {
            // Failures such as createBitmap rejecting a size below 1 (a ColorDrawable reports -1)
            // come back as null.
            return null
        }
    }

    /**
     * sets the wallpaper to the home screen.
     * @param context used to get the wallpaper manager.
     * @param bitmap the wallpaper to set.
     * @param isUserWallpaper when true the whole bitmap is used, otherwise its left part is cropped off.
     */
    fun setWallpaperHomeScreen(context: Context, bitmap: Bitmap, isUserWallpaper: Boolean) {
        try {
            val wallpaperManager = WallpaperManager.getInstance(context)
            // Unless isUserWallpaper is true, the crop hint keeps the area from 20% of the width
            // to the right edge. A 1000-pixel-wide bitmap keeps columns 200 to 1000. FLAG_SYSTEM
            // targets the home screen only.
            wallpaperManager.setBitmap(
                bitmap,
                if (isUserWallpaper) null else Rect(
                        (bitmap.width * 0.2).toInt(),
                        0, bitmap.width,
                        bitmap.height),
                false,
                WallpaperManager.FLAG_SYSTEM)
        } catch (exception: Exception) {
            // The error is only logged, so the caller gets no signal that setting failed.
            Log.e("Set wallpaper", "error setting wallpaper: ${exception.message}")
        }
    }

    /**
     * sets the wallpaper to the lock screen.
     * @param context used to get the wallpaper manager.
     * @param bitmap the wallpaper to set.
     * @param isUserWallpaper when true the whole bitmap is used, otherwise its left part is cropped off.
     */
    fun setWallpaperLockScreen(context: Context, bitmap: Bitmap, isUserWallpaper: Boolean) {
        try {
            val wallpaperManager = WallpaperManager.getInstance(context)
            // Same crop rule as the home-screen setter, but FLAG_LOCK targets the lock screen
            // only.
            wallpaperManager.setBitmap(
                bitmap,
                if (isUserWallpaper) null else Rect(
                        (bitmap.width * 0.2).toInt(),
                        0, bitmap.width,
                        bitmap.height),
                false,
                WallpaperManager.FLAG_LOCK)
        } catch (exception: Exception) {
            Log.e("Set wallpaper", "error setting wallpaper: ${exception.message}")
        }
    }

    /**
     * sets the wallpaper to both the home screen and the lock screen.
     * @param context used to get the wallpaper manager and to show a toast.
     * @param bitmap the wallpaper to set.
     */
    fun setWallpaperBoth(context: Context, bitmap: Bitmap) {
        try {
            val wallpaperManager = WallpaperManager.getInstance(context)
            // OR-ing both flags applies one uncropped bitmap to the home and lock screens in a
            // single call, and the toast shows only if that call returns normally.
            wallpaperManager.setBitmap(
                bitmap,
                null,
                false,
                WallpaperManager.FLAG_SYSTEM
                        or WallpaperManager.FLAG_LOCK)
            Toast.makeText(context, "Wallpaper set lock screen successfully!", Toast.LENGTH_SHORT).show()
        } catch (exception: Exception) {
            Log.e("Set wallpaper", "onResourceReady: ${exception.message}")
        }
    }


    /**
     * Draws the bitmap through a colour matrix with saturation 0 into a new ARGB_8888 bitmap of
     * the same size. The result is a grey version, and the alpha channel is kept.
     */
    fun getGrayScale(bmpOriginal: Bitmap): Bitmap {
        val height: Int = bmpOriginal.height
        val width: Int = bmpOriginal.width
        val grayScale: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c: Canvas = Canvas(grayScale)
        val p: Paint = Paint()
        val cm: ColorMatrix = ColorMatrix()
        cm.setSaturation(0f)
        val f: ColorMatrixColorFilter = ColorMatrixColorFilter(cm)
        p.setColorFilter(f)

        c.drawBitmap(bmpOriginal, null, Rect(0, 0, width, height), p)
        return grayScale
    }

}
