/*
 * Shows two wheels of languages, a source and a target, and on confirm reports the chosen pair to
 * OnLanguageSelectedListener. onInitView calls setupWheels, which fills both lists from
 * buildLanguageList and wires the wheels and buttons to the companion handlers. The wheel
 * callbacks store positions in fromIndex and toIndex, and onConfirmClick reads the lists at those
 * positions. Both lists stay empty until the view is set up, and selectLanguage does nothing
 * before the view exists.
 */
package app.ui.feature.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bc.translate.wanneng.R
import com.common.bean.LanguageBean
import com.widget.wheel.view.WheelPickerView

// mContext is not read; its default gives the no-argument constructor that the fragment manager
// uses to rebuild the dialog after the activity is recreated.
class LanguagePickerDialog(mContext: FragmentActivity? = null) : TranslateBaseDialog() {

    /**
     * Replaced by new lists on each setupWheels call, then filled through fromList and toList.
     */
    private var fromLanguages: MutableList<LanguageBean> = mutableListOf()
    private var toLanguages: MutableList<LanguageBean> = mutableListOf()
    var listener: OnLanguageSelectedListener? = null
    fun setOnLanguageSelectedListener(l: OnLanguageSelectedListener?) { listener = l }
    /**
     * Both start at 1. Confirming without moving a wheel gives fromList[1], auto-detect, and
     * toList[1], English, because setupWheels drops auto-detect from the target list. They are not
     * reset when setupWheels runs again.
     */
    var fromIndex = 1;
    var toIndex = 1;

    interface OnLanguageSelectedListener {
        fun onLanguageSelected(from: String, to: String, fromContent: String, toContent: String)
    }

    companion object {
        private fun onCloseClick(dialog: LanguagePickerDialog, view: View) {
            dialog.dismiss()
        }

        /**
         * Stores the wheel's index as a position in fromList; the item text is not used.
         */
        private fun onFromWheelChanged(dialog: LanguagePickerDialog, index: Int, item: String) {
         dialog.fromIndex = index
        }

        private fun onToWheelChanged(dialog: LanguagePickerDialog, index: Int, item: String) {
            dialog.toIndex = index
        }

        private fun onCancelClick(dialog: LanguagePickerDialog, view: View) {
            dialog.dismiss()
        }


        /**
         * Reports only when a listener is set and both lists have entries, which is only after
         * setupWheels. The dialog is dismissed either way, so cancel, close and confirm all close
         * it.
         */
        private fun onConfirmClick(dialog: LanguagePickerDialog, view: View) {
            dialog.listener?.let {
                if (dialog.fromList.size > 0&&dialog.toList.size>0) {
                    it.onLanguageSelected(
                        dialog.fromList[dialog.fromIndex].lable,
                        dialog.toList[dialog.toIndex].lable,
                        dialog.fromList[dialog.fromIndex].content,
                        dialog.toList[dialog.toIndex].content
                    )
                }
            }

            dialog.dismiss()
        }
    }

    val fromList: MutableList<LanguageBean>
        get() = fromLanguages

    val toList: MutableList<LanguageBean>
        get() = toLanguages

    override val layoutRes: Int get() {
        return R.layout.dialog_language_picker
    }

    override fun onInitView(rootView: View?, savedInstanceState: Bundle?) {
        setupWheels()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setupWheels() {
        // New lists keep a second setup, after the view is recreated, from adding the languages
        // twice.
        fromLanguages = mutableListOf()
        toLanguages = mutableListOf()

        // 加载语言数据
        val languages = buildLanguageList()

        // 初始化滚轮视图
        val fromWheel = requireView().findViewById<WheelPickerView>(R.id.rlbzzok_qlqzsi)
        fromWheel.setSelectedTextColor(fromWheel.resources.getColor(R.color.text_selected));
        fromList.addAll(languages)
        fromWheel.setItems(fromList)

        val toWheel = requireView().findViewById<WheelPickerView>(R.id.iekahpo_yzbbd)
        toWheel.setSelectedTextColor(toWheel.resources.getColor(R.color.text_selected));
        toList.addAll(languages)
        // Drops index 1, auto-detect, so the target list has 21 entries and every later language
        // moves down one place. This relies on buildLanguageList keeping auto at index 1.
        toList.removeAt(1)
        toWheel.setItems(toList)


        // 设置滚轮选择监听
        requireView().findViewById<WheelPickerView>(R.id.rlbzzok_qlqzsi).setOnWheelViewListener(
            { selectedIndex, item -> onFromWheelChanged(this, selectedIndex, item) })
        requireView().findViewById<WheelPickerView>(R.id.iekahpo_yzbbd)
            .setOnWheelViewListener({ selectedIndex, item ->
                onToWheelChanged(
                    this,
                    selectedIndex,
                    item
                )
            })

        // 设置按钮点击监听
        requireView().findViewById<TextView>(R.id.rpyqtwv).setOnClickListener { view ->
            onCancelClick(this, view)
        }
        requireView().findViewById<ImageView>(R.id.kylphca_czuytt).setOnClickListener { view ->
            onCloseClick(this, view)
        }
        requireView().findViewById<TextView>(R.id.pmsgl_bnivtih).setOnClickListener { view ->
            onConfirmClick(this, view)
        }
    }

    /**
     * Returns a new 22-entry list on each call, blank at both ends, with auto-detect at index 1;
     * setupWheels and selectLanguage rely on this order.
     */
    fun buildLanguageList(): MutableList<LanguageBean> {
        val list = mutableListOf<LanguageBean>()
        list.add(LanguageBean("","")) //首尾各加一个空白项
        list.add(LanguageBean("自动检测", "auto"))
        list.add(LanguageBean("英语", "en"))
        list.add(LanguageBean("中文", "zh"))
        list.add(LanguageBean("日语", "jp"))
        list.add(LanguageBean("韩语", "kor"))
        list.add(LanguageBean("葡萄牙语", "pt"))
        list.add(LanguageBean("法语", "fra"))
        list.add(LanguageBean("德语", "de"))
        list.add(LanguageBean("意大利语", "it"))
        list.add(LanguageBean("西班牙", "spa"))
        list.add(LanguageBean("俄语", "ru"))
        list.add(LanguageBean("荷兰语", "nl"))
        list.add(LanguageBean("马来语", "may"))
        list.add(LanguageBean("瑞典语", "swe"))
        list.add(LanguageBean("印尼语", "id"))
        list.add(LanguageBean("波兰语", "pl"))
        list.add(LanguageBean("罗马尼亚语", "rom"))
        list.add(LanguageBean("土耳其语", "tr"))
        list.add(LanguageBean("希腊语", "el"))
        list.add(LanguageBean("匈牙利语", "hu"))
        list.add(LanguageBean("","")) //首尾各加一个空白项
        return list
    }



    /**
     * Moves the target wheel to a toList position: en to 1, jp to 3, kor to 4, fra to 6. Every
     * other label, listed or not, leaves the wheel where it is. Calls made before the view exists
     * are ignored, and this method does not set toIndex itself.
     */
    fun selectLanguage(laber:String) {
        if (view?.findViewById<WheelPickerView>(R.id.iekahpo_yzbbd) != null) {
            when (laber) {
                "auto" -> {
                }

                "en" -> requireView().findViewById<WheelPickerView>(R.id.iekahpo_yzbbd).setSeletion(1)
                "zh" -> {}
                "jp" -> requireView().findViewById<WheelPickerView>(R.id.iekahpo_yzbbd).setSeletion(3)
                "kor" -> requireView().findViewById<WheelPickerView>(R.id.iekahpo_yzbbd).setSeletion(4)
                "pt" -> {}
                "fra" -> requireView().findViewById<WheelPickerView>(R.id.iekahpo_yzbbd).setSeletion(6)
                "de" -> {}
                "spa" -> {}
                "ru" -> {}
                "nl" -> {}
                "may" -> {}
                "swe" -> {}
                "id" -> {}
                "pl" -> {}
                "rom" -> {}
                "tr" -> {}
                "el" -> {}
                "hu" -> {}

            }
        }

    }

}
