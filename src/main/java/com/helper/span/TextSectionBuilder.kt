package com.helper.span

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Builds a TextView's text section by section: append adds a section, setColor and setSpan style
 * the section appended last, and build puts the text on the view.
 */
class TextSectionBuilder private constructor(private val textView: TextView) {

    private val text = SpannableStringBuilder()
    private var sectionStart = 0

    fun append(section: CharSequence?): TextSectionBuilder {
        sectionStart = text.length
        text.append(section ?: "")
        return this
    }

    fun setColor(color: Int): TextSectionBuilder = setSpan(ForegroundColorSpan(color))

    fun setSpan(span: Any): TextSectionBuilder {
        text.setSpan(span, sectionStart, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /**
     * The link movement method lets clickable spans receive taps.
     */
    fun build() {
        textView.text = text
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        @JvmStatic
        fun of(textView: TextView): TextSectionBuilder = TextSectionBuilder(textView)

        @JvmStatic
        fun create(textView: TextView): TextSectionBuilder = of(textView)
    }
}
