/*
 * Gives dialogs defaults they can override: layout and enter animation 0, not full screen, width
 * ratio 1 and isCancelable false. ProgressDialog and LanguagePickerDialog override the layout and
 * onInitView.
 */
package app.ui.feature.dialog

import android.os.Bundle
import android.view.View

open class TranslateBaseDialog:BaseDialog() {
    override fun onDestroyView() {
        super.onDestroyView()
    }
    override val layoutRes: Int get() {
        return 0
    }

    override val enterAnimRes: Int get() {
        return 0
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun onInitView(rootView: View?, savedInstanceState: Bundle?) {
    }

    override fun getWidthRatio(): Float {
        return 1f
    }

    override fun isCancelable(): Boolean {
        return false
    }

}
