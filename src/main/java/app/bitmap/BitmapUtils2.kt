/*
 * Hands a bitmap taken from a reference to a CommentInfo, first setting the bitmap's alpha flag
 * when the info is dynamic.
 */
package app.bitmap

import android.graphics.Bitmap
import app.references.ValueReference

object BitmapUtils2 {

    //把引用中的位图交给info，任一参数为空时返回false
    @JvmStatic
    fun applyBitmap(info : CommentInfo?,ref: ValueReference<Bitmap>?) : Boolean {
        if (info == null || ref == null) {
            return false
        }
        val bitmap: Bitmap = ref.get()
        if (info.isDynamic()) {
            bitmap.setHasAlpha(true)
        }
        info.setBitmap(bitmap)

        return true
    }

}
