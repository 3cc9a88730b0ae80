/*
 * Null-aware emptiness checks and a timestamp formatter; formatTimestamp is the top-level form of
 * formatDate.
 */
package app.util.core

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object StringUtils {
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    fun isNotEmpty(text: CharSequence?): Boolean = !text.isNullOrEmpty()

    /**
     * time is epoch milliseconds in the device time zone; a new formatter on each call avoids
     * sharing one.
     */
    fun formatDate(time: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(time))
}

fun formatTimestamp(time: Long): String = StringUtils.formatDate(time)
