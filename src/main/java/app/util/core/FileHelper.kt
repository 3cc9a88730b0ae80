package app.util.core

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import java.io.File

object FileHelper {
    // The file lives in the app's pictures folder (its files folder when there is no external
    // storage); the folder is made here and the file by whoever writes it.
    fun createFile(context: Context, name: String): File {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        // mkdirs does nothing when the folder already exists.
        dir.mkdirs()
        return File(dir, name)
    }

    /**
     * Reads the whole file into memory; throws if the file is missing.
     */
    fun readBytes(path: String): ByteArray = File(path).readBytes()

    fun rotateBitmap(degrees: Int, bitmap: Bitmap?): Bitmap = app.util.core.rotateBitmap(degrees, bitmap)

    fun saveBitmapToFile(bm: Bitmap, file: File?): Boolean = app.util.core.saveBitmapToFile(bm, file)
}

fun createImageFile(context: Context, name: String): File = FileHelper.createFile(context, name)
