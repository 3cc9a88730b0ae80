/*
 * Shows a status dialog whose layout varies with an integer type kept in the fragment arguments.
 * onInitView sets the visibility of views looked up through findCachedViewById, which fills
 * cachedViews lazily from the fragment's view; the cache is cleared when the view is destroyed.
 * Type 1 and types 2 or 3 show different view sets, type 3 also changes a label's text, and any
 * other type leaves the layout as inflated. getWidthRatio returns 0.8.
 */
package app.ui.feature.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.bc.translate.wanneng.R

class TranslateStatusDialog() : TranslateBaseDialog() {
    var cachedViews: MutableMap<Int, View> = LinkedHashMap()

    // The type is kept in the arguments, so the dialog that the fragment manager rebuilds with
    // the no-argument constructor after the activity is recreated keeps it.
    constructor(tcontext: Context, type: Int) : this() {
        arguments = Bundle().apply { putInt("type", type) }
    }

    /**
     * requireArguments throws when no arguments were set; a Bundle without the key reads as 0,
     * which matches neither branch in onInitView.
     */
    val type: Int get() = requireArguments().getInt("type")

    @get:LayoutRes
    override val layoutRes: Int
        get() = R.layout.dialog_show_translate_status

    override fun clearViewCache() {
        cachedViews.clear()
    }

    override fun onInitView(view: View?, savedInstanceState: Bundle?) {
        // The click listener is attached for every type, including those that then hide this view.
        findCachedViewById(R.id.oaxdkhr_eutbe)!!.setOnClickListener { dismiss() }
        if (type == 1) {
            findCachedViewById(R.id.tjaos_mafbua)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.sugsgae_knqym)!!.visibility = View.GONE
            findCachedViewById(R.id.hfyp_jsunq)!!.visibility = View.GONE
            findCachedViewById(R.id.oaxdkhr_eutbe)!!.visibility = View.GONE
        } else if (type == 2 || type == 3) {
            findCachedViewById(R.id.tjaos_mafbua)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.sugsgae_knqym)!!.visibility = View.VISIBLE
            findCachedViewById(R.id.hfyp_jsunq)!!.visibility = View.GONE
            findCachedViewById(R.id.oaxdkhr_eutbe)!!.visibility = View.GONE
            findCachedViewById(R.id.gexc)!!.visibility = View.GONE
            findCachedViewById(R.id.twkbc)!!.visibility = View.VISIBLE
            if (type == 3) {
                (findCachedViewById(R.id.twkbc) as TextView)
                    .setText("图片格式转化中..")
            }
            // Only types 2 and 3 change this view's background color.
            findCachedViewById(R.id.pxsq)!!.setBackgroundColor(
                requireContext().resources.getColor(
                    R.color.transparent
                )
            )
        }
    }

    /**
     * Empties cachedViews so views from the destroyed hierarchy are not returned once a new view
     * is created.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    // 先从缓存取，取不到再从根布局查找并缓存
    fun findCachedViewById(id: Int): View? {
        var view = cachedViews[id]
        if (view == null) {
            // getView() is null before the view exists or after it is destroyed; in that case null
            // is returned and nothing is cached.
            view = getView()?.findViewById(id)
            if (view != null) {
                cachedViews[id] = view
            }
        }
        return view
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }
}
