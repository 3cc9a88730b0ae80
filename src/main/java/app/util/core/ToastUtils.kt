/*
 * Shows a short toast with the context from KJFKSEM.getContext(), so callers need no Context.
 */
package app.util.core

import android.widget.Toast
import com.kjekg.awmnamsg.KJFKSEM

object ToastUtils {
    fun show(msg: CharSequence?) {
        Toast.makeText(KJFKSEM.getContext(), msg, Toast.LENGTH_SHORT).show()
    }
}

fun showToast(msg: CharSequence?) = ToastUtils.show(msg)
