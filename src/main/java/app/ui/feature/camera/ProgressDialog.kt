package app.ui.feature.camera

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bc.translate.wanneng.R
import app.ui.feature.dialog.TranslateBaseDialog

/**
 * type 0 shows the default layout, 1 only the spinner, 2 and 3 spinner plus progress bar with a
 * status text; 3 also changes that text.
 */
class ProgressDialog() : TranslateBaseDialog() {

    // The type is kept in the arguments, so the dialog that the fragment manager rebuilds with
    // the no-argument constructor after the activity is recreated keeps it.
    constructor(tcontext: Context, type: Int = 0) : this() {
        arguments = Bundle().apply { putInt("type", type) }
    }

    val type: Int get() = arguments?.getInt("type") ?: 0

    fun updateProgress(progress: Int, max: Int) {
        // Checks the bar exists so calls before the view is created, or after it is destroyed, are
        // ignored instead of throwing from requireView.
        // The max is set first, so a progress above the old max is not cut down to it.
        if (view?.findViewById<ProgressBar>(R.id.sugsgae_knqym) != null) {
            requireView().findViewById<ProgressBar>(R.id.sugsgae_knqym).max = max
            requireView().findViewById<ProgressBar>(R.id.sugsgae_knqym).progress = progress
            // Shown as a count, e.g. progress 3 with max 10 reads "3/10".
            requireView().findViewById<TextView>(R.id.hfyp_jsunq).text = "$progress/$max"
        }
    }


    companion object {
        private fun onCloseClick(dialog: ProgressDialog, view: View) {
            dialog.dismiss()
        }

    }

    override val layoutRes: Int get() {
        return R.layout.dialog_show_translate_status
    }

    override fun onInitView(rootView: View?, savedInstanceState: Bundle?) {
        // The close icon is wired for every type, but types 1 to 3 hide it, so only type 0 can be
        // closed from it.
        requireView().findViewById<ImageView>(R.id.oaxdkhr_eutbe).setOnClickListener { view ->
            onCloseClick(this, view)
        }

        when (type) {
            1 -> {
                requireView().findViewById<ProgressBar>(R.id.tjaos_mafbua).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.sugsgae_knqym).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.hfyp_jsunq).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.oaxdkhr_eutbe).visibility = View.GONE
            }


            2,3 -> {
                requireView().findViewById<ProgressBar>(R.id.tjaos_mafbua).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.sugsgae_knqym).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.hfyp_jsunq).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.oaxdkhr_eutbe).visibility = View.GONE

                requireView().findViewById<TextView>(R.id.gexc).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.twkbc).visibility = View.VISIBLE
                if(type==3){
                    requireView().findViewById<TextView>(R.id.twkbc).setText("图片格式转化中..")
                }

                requireView().findViewById<LinearLayout>(R.id.pxsq).setBackgroundColor(requireContext().resources.getColor(R.color.transparent))
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Dialog width is 80% of the base dialog's reference width.
     */
    override fun getWidthRatio(): Float {
        return 0.8f
    }
}
