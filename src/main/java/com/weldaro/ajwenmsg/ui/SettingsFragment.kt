/*
 * Builds a settings screen. initView fills in the header and version label, hides two views,
 * stores two startup flags and attaches click handlers that open document pages, other activities
 * or dialogs. The update check takes two steps: openAboutPage sends a config request through the
 * view model, and the observer from observeViewModel passes the reply to handleVersionResponse,
 * which shows a version dialog or a toast. The account-cancel and revoke flows both post
 * exitRunnable on the main-thread handler, so logout runs three seconds after confirmation, clears
 * the stored login data and exits the app.
 */
package com.weldaro.ajwenmsg.ui

import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bc.translate.wanneng.R
import com.data.bean.ConfigRequest
import com.data.bean.ConfigResponse
import com.data.bean.VersionInfo
import com.google.gson.Gson
import com.app.viewmodel.MainUpdateViewModel

import com.umeng.analytics.MobclickAgent

import app.ui.core.base.BaseViewModelFragment
import com.weldaro.ajwenmsg.wamfesg.AgreementActivity as WebViewActivity
import app.util.core.AppManager
import app.util.core.SpUtils
import app.config.core.AgreementStore
import app.util.core.AppInfo
import app.util.core.StatusBarHelper
import app.util.core.ToastUtils
import app.util.core.ViewClicker
import app.ui.dialog.AccountCancelDialog as CancelAccountDialog
import app.ui.dialog.PrivacyRevokeDialog
import core.widget.dialog.VersionDialog

import org.jetbrains.anko.support.v4.startActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SettingsFragment : BaseViewModelFragment<MainUpdateViewModel>() {

    /**
     * Main-looper handler shared by both exit paths. logout removes every pending callback on it,
     * so if a second exit was posted during the three-second wait, only one logout runs.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each dialog is created on first use and kept for reuse. Its confirm listener is set again
     * before every show.
     */
    private var cancelConfirmDialog: CancelAccountDialog? = null
    private var revokeDialog: PrivacyRevokeDialog? = null
    private var cancelSuccessDialog: CancelAccountDialog? = null
    private var versionDialog: VersionDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_settings
    }


    /**
     * Resolves the view model through Koin's fragment extension getViewModel, with this fragment
     * as owner.
     */
    override fun createViewModel(): MainUpdateViewModel {
        return getViewModel<MainUpdateViewModel>()
    }

    override fun initData() {

    }

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.hfqloo).visibility = View.GONE
        // Both flags are written as true each time the view is built, whatever they held before.
        SpUtils.put("isFirst", true)
        SpUtils.put("ismine_native", true)
        // Pads the header layout for the status bar and turns on light mode for the status bar.
        StatusBarHelper.fitStatusBar(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.qssu))
        StatusBarHelper.setLightMode(requireActivity(), true)

        requireView().findViewById<TextView>(R.id.gexc).text ="个性设置"
        // Underlines the record link. Clicking it opens the public registry URL in the web page
        // activity with mode 1, while the document pages below pass 0 or no mode.
        requireView().findViewById<TextView>(R.id.streb).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG)
        ViewClicker.click(requireView().findViewById<TextView>(R.id.streb), object : ViewClicker.OnClickListener {
            override fun onClick() {
                WebViewActivity.start(
                    requireContext(),
                    "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                    "备案",
                    1
                )
            }
        })
        // The switch's selected state starts as AgreementStore.isEnabled.
        requireView().findViewById<ImageButton>(R.id.yaobofq_zlttw)
            .setSelected(AgreementStore.getInstance().isEnabled())
        // Each click flips the selected state and writes the new value back, so the button and the
        // store stay in step. For example, enabled true becomes selected false, then
        // setEnabled(false). The openPage call before it is given an empty block.
        ViewClicker.click(requireView().findViewById<ImageButton>(R.id.yaobofq_zlttw)) {
            ViewClicker.openPage(requireActivity()) {}
            requireView().findViewById<ImageButton>(R.id.yaobofq_zlttw)
                .setSelected(!requireView().findViewById<ImageButton>(R.id.yaobofq_zlttw).isSelected())
            AgreementStore.getInstance()
                .setEnabled(requireView().findViewById<ImageButton>(R.id.yaobofq_zlttw).isSelected())
        }
        requireView().findViewById<LinearLayout>(R.id.vijpih).visibility = View.GONE
        // Shows "V " followed by the version name, such as "V 1.2.0".
        requireView().findViewById<TextView>(R.id.vkgq).text =
            "V " + AppInfo.getVersionName() //显示versinname

        // 设置点击事件
        ViewClicker.click(requireView().findViewById<LinearLayout>(R.id.ooucrz_naecwey), object : ViewClicker.OnClickListener {
            override fun onClick() {
                ViewClicker.openPage(
                    requireActivity()
                ) {
                    // Starts AboutActivity.
                    openSettingsPage()
                }
            }
        })
        ViewClicker.click(requireView().findViewById<LinearLayout>(R.id.brnba), object : ViewClicker.OnClickListener {
            override fun onClick() {
                ViewClicker.openPage(
                    requireActivity()
                ) {
                    // Starts FeedbackActivity.
                    openAnotherSettingsPage()
                }
            }
        })
        ViewClicker.click(requireView().findViewById<LinearLayout>(R.id.hpnxfu_athg), object : ViewClicker.OnClickListener {
            override fun onClick() {
                ViewClicker.openPage(
                    requireActivity()
                ) {
                    openPrivacyPolicy()
                }
            }
        })
        ViewClicker.click(requireView().findViewById<LinearLayout>(R.id.mqlt_ximgstk), object : ViewClicker.OnClickListener {
            override fun onClick() {
                ViewClicker.openPage(
                    requireActivity()
                ) {
                    openUserAgreement()
                }
            }
        })
        // This row starts the update check, not a page; see openAboutPage.
        ViewClicker.click(requireView().findViewById<RelativeLayout>(R.id.qosx), object : ViewClicker.OnClickListener {
            override fun onClick() {
                ViewClicker.openPage(
                    requireActivity()
                ) {
                    openAboutPage()
                }
            }
        })
        // Unlike the other rows, this one shows its dialog directly, without openPage. Confirming
        // it opens a second dialog of the same class built with 1 instead of 0. Only that second
        // confirmation schedules the exit.
        ViewClicker.click(requireView().findViewById<LinearLayout>(R.id.dviael), object : ViewClicker.OnClickListener {
            override fun onClick() {
                if (cancelConfirmDialog == null) {
                    cancelConfirmDialog =
                        CancelAccountDialog(requireActivity(), 0)
                }
                cancelConfirmDialog!!.setOnConfirmListener(object : CancelAccountDialog.OnConfirmListener {
                    override fun onConfirm() {
                        showCancelSuccessDialog()
                    }
                })
                cancelConfirmDialog!!.show()
            }
        })
        ViewClicker.click(requireView().findViewById<LinearLayout>(R.id.onmqpw_otal), object : ViewClicker.OnClickListener {
            override fun onClick() {
                ViewClicker.openPage(
                    requireActivity()
                ) {
                    showRevokeDialog()
                }
            }
        })
        ViewClicker.click(requireView().findViewById<LinearLayout>(R.id.zjnu_iebkmgk), object : ViewClicker.OnClickListener {
            override fun onClick() {
                ViewClicker.openPage(
                    requireActivity()
                ) {
                    openSdkList()
                }
            }
        })

        ViewClicker.click(requireView().findViewById<LinearLayout>(R.id.jqdozg), object : ViewClicker.OnClickListener {
            override fun onClick() {
                ViewClicker.openPage(
                    requireActivity()
                ) {
                    openCollectionList()
                }
            }
        })
    }

    private fun openSettingsPage() {
        startActivity<AboutActivity>()
    }

    /**
     * Logs the analytics event, then opens the privacy document by its key with mode 0. The user
     * agreement below follows the same pattern with its own event and key.
     */
    private fun openPrivacyPolicy() {
        MobclickAgent.onEvent(requireActivity(), "ysxy")
        WebViewActivity.start(
            requireActivity(),
            "privacy_agreement",
            "隐私政策",
            0
        )
    }

    private fun openUserAgreement() {
        MobclickAgent.onEvent(requireActivity(), "yhxy")

        WebViewActivity.start(
            requireActivity(),
            "user_agreement",
            "用户协议",
            0
        )
    }

    /**
     * Called without the mode argument, unlike the policy pages that pass 0. The collection list
     * below is opened the same way.
     */
    private fun openSdkList() {
        WebViewActivity.start(
            requireActivity(),
            "sdk_list_agreement",
            "第三方SDK列表"
        )
    }

    private fun openCollectionList() {
        WebViewActivity.start(
            requireActivity(),
            "detailed_list_agreement",
            "收集个人信息明示清单"
        )
    }

    private fun openAnotherSettingsPage() {
        startActivity<FeedbackActivity>()
    }

    /**
     * This only sends the request. The reply arrives through the observer registered in
     * observeViewModel and is handled by handleVersionResponse.
     */
    private fun openAboutPage() {
        // The request names the app source, the channel read from the activity, and the config key
        // whose value holds the version info as JSON.
        val request = ConfigRequest()
        request.setAppSource("wnfyj")
        request.setChannelName(AppInfo.getChannel(requireActivity()))
        request.setConfigKey("version_message_info")
        viewModel.getMainUpdate(request)
    }

    private fun showRevokeDialog() {
        if (revokeDialog == null) {
            revokeDialog = PrivacyRevokeDialog(requireActivity())
        }
        revokeDialog!!.setOnConfirmListener(object : PrivacyRevokeDialog.OnConfirmListener {
            override fun onConfirm() {
                Toast.makeText(requireActivity(), "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                // The exit is posted, not run at once, so the toast is shown during the three
                // seconds before logout.
                handler.postDelayed(exitRunnable, 3000L)
            }
        })
        revokeDialog!!.show()
    }

    /**
     * The confirm listener of the first cancel dialog calls this.
     */
    fun showCancelSuccessDialog() {
        if (cancelSuccessDialog == null) {
            cancelSuccessDialog = CancelAccountDialog(requireActivity(), 1)
        }
        cancelSuccessDialog!!.setOnConfirmListener(object : CancelAccountDialog.OnConfirmListener {
            override fun onConfirm() {
                Toast.makeText(requireActivity(), "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                handler.postDelayed(exitRunnable, 3000L)
            }
        })
        cancelSuccessDialog!!.show()
    }

    /**
     * Declared below its users, but it is only read when a confirm listener fires, long after the
     * fragment is constructed.
     */
    private val exitRunnable = Runnable { logout() }
    private fun logout() {
        // Drops any other pending exit, such as one posted by the other dialog, so the sequence
        // below runs once.
        handler.removeCallbacksAndMessages(null)
        // Marks the app inactive, disables the agreement, blanks the token and phone, and sets
        // is_login to false. Only after that does it ask AppManager to exit.
        AppManager.setActive(false)
        AgreementStore.getInstance().setEnabled(false)
        SpUtils.put("login_token", "")
        SpUtils.put("is_login", false)
        SpUtils.put("login_phone", "")
        AppManager.getInstance().exitApp()
    }

    override fun observeViewModel() {
        // Uses the fragment itself as the lifecycle owner. Each emitted reply goes to
        // handleVersionResponse.
        viewModel?.mainUpdateResult?.observe(this) { response -> handleVersionResponse(response) }
    }

    private fun handleVersionResponse(response: ConfigResponse) {
        // configValue is parsed into VersionInfo before status is checked.
        val responseData =
            Gson().fromJson(response.configValue, VersionInfo::class.java)
        // Any status other than 1 gives the latest-version toast. Status 1 with null data or a
        // null versionId shows nothing at all.
        if (response.status == 1) {
            if (responseData != null && responseData.versionId != null) {
                val remoteVersionId = responseData.versionId!!
                // hasNewVersion decides from the local version name and the remote id. A false
                // result gives the same toast as a failed status.
                if (AppInfo.hasNewVersion(AppInfo.getVersionName(), remoteVersionId)) {
                    // A new dialog is built for each newer reply, using the body, download URL and
                    // mustUpdate flag from that same reply.
                    versionDialog = VersionDialog(
                        requireActivity(),
                        responseData.versionId!!,
                        responseData.versionBody!!,
                        responseData.downloadUrl!!,
                        responseData.mustUpdate!!
                    )
                    versionDialog!!.show()
                } else {
                    ToastUtils.show("您已是最新版本")
                }
            }
        } else {
            ToastUtils.show("您已是最新版本")
        }
    }

}
