/*
 * Shows one recognised text at a time from the given list, with page holding the index on screen.
 * onInitView resets to the first entry and wires four buttons. Previous and next move page within
 * the list bounds, redraw through showPage and only then report. Done and close dismiss the dialog
 * before they report.
 */
package app.ui.feature.camera

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.ui.feature.dialog.TranslateBaseDialog
import com.bc.translate.wanneng.R
import com.bdjahjeg.amndamg.WordsResultBean

/**
 * Pages through the recognised text, one entry per photo. Each button reports a code to the
 * host: 3 previous photo, 9 next photo, 1 done, 0 leave.
 */
class WordsPagerFragment(
    hostContext: Context,
    private val wordsResults: List<WordsResultBean>
) : TranslateBaseDialog() {

    private var selectListener: OnSelectListener? = null
    /**
     * Index into wordsResults; it stays between 0 and size - 1 for a non-empty list.
     */
    private var page = 0

    interface OnSelectListener {
        fun onSelect(type: Int)
    }

    fun setOnSelect(l: OnSelectListener?) {
        selectListener = l
    }

    override val layoutRes: Int get() = R.layout.dialog_words_pager

    override fun getWidthRatio(): Float = 0.9f

    override fun onInitView(rootView: View?, savedInstanceState: Bundle?) {
        page = 0
        showPage()
        requireView().findViewById<View>(R.id.words_prev).setOnClickListener {
            // At the first entry the click does nothing and no code is reported.
            if (page > 0) {
                page--
                showPage()
                selectListener?.onSelect(3)
            }
        }
        requireView().findViewById<View>(R.id.words_next).setOnClickListener {
            // With one entry, size - 1 is 0, so next never moves; with an empty list the bound is
            // -1.
            if (page < wordsResults.size - 1) {
                page++
                showPage()
                selectListener?.onSelect(9)
            }
        }
        requireView().findViewById<View>(R.id.words_done).setOnClickListener {
            dismiss()
            selectListener?.onSelect(1)
        }
        requireView().findViewById<View>(R.id.words_close).setOnClickListener {
            dismiss()
            selectListener?.onSelect(0)
        }
    }

    private fun showPage() {
        // Before the view exists there is nothing to draw.
        val root = view ?: return
        // getOrNull shows an empty text when the list is empty.
        root.findViewById<TextView>(R.id.words_text).text = wordsResults.getOrNull(page)?.words ?: ""
        root.findViewById<View>(R.id.words_prev).isEnabled = page > 0
        // Uses the same bounds as the click handlers, so a button is disabled exactly when its
        // click would do nothing.
        root.findViewById<View>(R.id.words_next).isEnabled = page < wordsResults.size - 1
    }
}
