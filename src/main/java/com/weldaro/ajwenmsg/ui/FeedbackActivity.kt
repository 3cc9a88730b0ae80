/*
 * Collects user feedback (a type chosen from four radio buttons, free text and an 11-character
 * phone number), sends it through the view model, and closes once a result message comes back.
 * preInit wires every view listener. The radio group callback keeps feedbackType and the button
 * colors in step, and onSubmitClick reads feedbackType along with the two text fields. Submitting
 * only starts the request. The page stays open until feedbackResult emits, and then the message is
 * toasted and the activity finishes.
 */
package com.weldaro.ajwenmsg.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.bc.translate.wanneng.R
import com.data.bean.FeedbackRequest
import com.app.viewmodel.FeedbackViewModel
import com.weldaro.ajwenmsg.wasgs.BaseViewModelActivity

import app.util.core.isValidPhone
import app.util.core.StatusBarHelper as StatusBarUtil
import app.util.core.AppInfo

import app.util.core.ToastUtils as ToastUtil
import app.util.core.StringUtils as StringUtil

import org.koin.androidx.viewmodel.ext.android.getViewModel

import org.jetbrains.anko.backgroundColor

/**
 * 意见反馈页面：
 * - 标题栏 + 返回按钮
 * - 内容区：反馈类型选择（单选） + 反馈内容输入 + 手机号输入 + 提交按钮
 * - 收到提交结果后弹 Toast 并关闭页面
 */
class FeedbackActivity : BaseViewModelActivity<FeedbackViewModel>() {

    // 反馈类型：1、2、3、99 分别对应四个单选项
    var feedbackType = 1

    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun preInit(savedInstanceState: Bundle?) {
        StatusBarUtil.adjustTitleBar(this, findViewById<RelativeLayout>(R.id.qssu))
        StatusBarUtil.applyStyle(this)
        findViewById<TextView>(R.id.gexc).text = "意见反馈"

        findViewById<ImageView>(R.id.hfqloo).setOnClickListener { onBackClick(it) }

        // Warns but does not cut the text. Once the content field holds 300 or more characters,
        // every further change shows the toast again, including a deletion that leaves 300 or
        // more. For example, typing the 300th character toasts, and typing a 301st toasts again.
        findViewById<EditText>(R.id.ljtzumj).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val limit = 300
                if (findViewById<EditText>(R.id.ljtzumj).text.length >= limit) {
                    ToastUtil.show("已达到最大输入限制")
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })

        // Each selection change drives both the type code that gets submitted and the highlight
        // colors of the four buttons.
        findViewById<RadioGroup>(R.id.buoja).setOnCheckedChangeListener { group, checkedId ->
            onFeedbackTypeChanged(group, checkedId)
        }

        findViewById<ImageView>(R.id.hfqloo).setOnClickListener { onCloseClick(it) }
        findViewById<TextView>(R.id.wocibj_ldsg).setOnClickListener { onSubmitClick(it) }
    }

    override fun createViewModel(): FeedbackViewModel =
        getViewModel<FeedbackViewModel>()

    /**
     * This is the only path that closes the page after a submit: each message emitted by
     * feedbackResult is toasted and the activity finishes.
     */
    override fun observeViewModel() {
        viewModel.feedbackResult.observe(
            this,
            { msg -> finishWithMessage(msg) }
        )
    }

    override fun initData() {}

    fun onBackClick(view: View) {
        finish()
    }

    /**
     * Maps the checked button to the type code 1, 2, 3 or 99. It then repaints all four buttons so
     * that only the checked one uses the selected color. An id outside these four changes neither
     * the code nor the colors. Until the first change fires, feedbackType keeps its initial 1 and
     * no button has been repainted by this method.
     */
    private fun onFeedbackTypeChanged(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.vdjweu_eqskik -> {
                feedbackType = 1
                // 更新RadioButton背景颜色
                findViewById<RadioButton>(R.id.vdjweu_eqskik).backgroundColor = resources.getColor(R.color.feedback_type_selected)
                findViewById<RadioButton>(R.id.aydsk).backgroundColor = resources.getColor(R.color.feedback_type_unselected)
                findViewById<RadioButton>(R.id.gebag_cbimk).backgroundColor = resources.getColor(R.color.feedback_type_unselected)
                findViewById<RadioButton>(R.id.efnj_vtpbs).backgroundColor = resources.getColor(R.color.feedback_type_unselected)
            }
            R.id.aydsk -> {
                feedbackType = 2
                // 更新RadioButton背景颜色
                findViewById<RadioButton>(R.id.vdjweu_eqskik).backgroundColor = resources.getColor(R.color.feedback_type_unselected)
                findViewById<RadioButton>(R.id.aydsk).backgroundColor = resources.getColor(R.color.feedback_type_selected)
                findViewById<RadioButton>(R.id.gebag_cbimk).backgroundColor = resources.getColor(R.color.feedback_type_unselected)
                findViewById<RadioButton>(R.id.efnj_vtpbs).backgroundColor = resources.getColor(R.color.feedback_type_unselected)
            }
            R.id.gebag_cbimk -> {
                feedbackType = 3
                // 更新RadioButton背景颜色
                findViewById<RadioButton>(R.id.vdjweu_eqskik).backgroundColor = resources.getColor(R.color.feedback_type_unselected)
                findViewById<RadioButton>(R.id.aydsk).backgroundColor = resources.getColor(R.color.feedback_type_unselected)
                findViewById<RadioButton>(R.id.gebag_cbimk).backgroundColor = resources.getColor(R.color.feedback_type_selected)
                findViewById<RadioButton>(R.id.efnj_vtpbs).backgroundColor = resources.getColor(R.color.feedback_type_unselected)
            }
            R.id.efnj_vtpbs -> {
                feedbackType = 99
                // 更新RadioButton背景颜色
                findViewById<RadioButton>(R.id.vdjweu_eqskik).backgroundColor = resources.getColor(R.color.feedback_type_unselected)
                findViewById<RadioButton>(R.id.aydsk).backgroundColor = resources.getColor(R.color.feedback_type_unselected)
                findViewById<RadioButton>(R.id.gebag_cbimk).backgroundColor = resources.getColor(R.color.feedback_type_unselected)
                findViewById<RadioButton>(R.id.efnj_vtpbs).backgroundColor = resources.getColor(R.color.feedback_type_selected)
            }
        }
    }

    fun onCloseClick(view: View) {
        finish()
    }

    private fun finishWithMessage(message: String) {
        ToastUtil.show(message)
        finish()
    }

    fun onSubmitClick(view: View) {
        // The phone check runs first. The raw, untrimmed text must be exactly 11 characters, with
        // spaces counted in that length, and must also pass isValidPhone.
        if (findViewById<EditText>(R.id.oedcrra_cung).text.toString().length != 11 || !isValidPhone(findViewById<EditText>(R.id.oedcrra_cung).text.toString())) {
            ToastUtil.show("请输入正确的手机号码")
            return
        }
        // Trimming drops every character at or below a space, so content made only of whitespace
        // counts as empty. The phone field has already passed the exact-11 length test above, so
        // the last condition here cannot be true at this point.
        if (StringUtil.isEmpty(findViewById<EditText>(R.id.ljtzumj).text.toString().trim { it <= ' ' }) || StringUtil.isEmpty(findViewById<EditText>(R.id.oedcrra_cung).text.toString().trim { it <= ' ' }) || findViewById<EditText>(R.id.oedcrra_cung).text.toString().length != 11) {
            ToastUtil.show("反馈内容或者联系人不能为空")
            return
        }
        // appSource is a fixed tag. The version and device id come from AppInfo, and both text
        // fields are sent trimmed.
        val request = FeedbackRequest()
        request.appSource = "wnfyj"
        request.appVersion = AppInfo.getAppVersion()
        request.deviceId = AppInfo.getDeviceId()
        request.content = findViewById<EditText>(R.id.ljtzumj).text.toString().trim { it <= ' ' }
        request.contactInformation = findViewById<EditText>(R.id.oedcrra_cung).text.toString().trim { it <= ' ' }
        request.feedbackType = feedbackType

        // This only starts the request. The result arrives through feedbackResult, which is
        // observed in observeViewModel.
        viewModel.getFeedback(request)
    }
}
