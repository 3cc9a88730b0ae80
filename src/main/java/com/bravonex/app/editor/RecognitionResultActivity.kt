/*
 * Shows the outcome of a recognition request passed in through the launching intent, either a
 * business-licence check or a landmark lookup. In preInit, the "typeResult" extra picks the
 * branch: it reads the matching serialized result, sets the title and, for landmarks, loads the
 * photo. It then writes one text block from that result. The back and save buttons finish the
 * activity with different result codes. Only preInit does work; initData is left empty.
 */
package com.bravonex.app.editor

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bc.translate.wanneng.R
import com.bdjahjeg.amndamg.LocationIdentyResponse
import com.bdjahjeg.amndamg.LocationIdentyResult
import com.bdjahjeg.amndamg.ResultsResponse
import com.bumptech.glide.Glide
import com.weldaro.ajwenmsg.wasgs.BaseActivity
import app.util.core.initViewGroup
import app.util.core.runCallbackIfNotNull
import app.util.core.StatusBarHelper
import app.util.core.showToast

class RecognitionResultActivity : BaseActivity() {
    private var imagePath: String? = null
    private var businessLicenseResult: ResultsResponse? = null
    private var locationResult: LocationIdentyResult? = null
    /**
     * Values other than 1 and 3 leave both result fields null, so the result text ends up empty.
     */
    private var resultType = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_recognition_result
    }

    override fun initData() {
    }

    override fun preInit(savedInstanceState: Bundle?) {
        StatusBarHelper.setupLayout(this, findViewById<RelativeLayout>(R.id.tplhbzp_kldv))
        StatusBarHelper.setStatusBarDarkFont(this, false)
        if (intent != null) {
            resultType = intent.getIntExtra("typeResult", 0)
            if (resultType == 1) {
                businessLicenseResult =
                    intent.getSerializableExtra("businessLicenseResult") as ResultsResponse
                findViewById<TextView>(R.id.gexc).setText("营业执照核验结果")
            } else if (resultType == 3) {
                // The image view is made visible only for landmark results, and type 1 keeps the
                // visibility set in the layout.
                findViewById<ImageView>(R.id.idgfbup).setVisibility(View.VISIBLE)
                locationResult =
                    (intent.getSerializableExtra("locationResult") as LocationIdentyResponse).result
                imagePath = intent.getStringExtra("image")
                // With no "image" extra, the view stays visible but nothing is loaded into it.
                if (imagePath != null) {
                    Glide.with(this).load(imagePath)
                        .into(findViewById<ImageView>(R.id.idgfbup))
                }
                findViewById<TextView>(R.id.gexc).setText("地标识别结果")
            }
        }

        findViewById<TextView>(R.id.vaodbn).setText("保存")
        findViewById<ImageView>(R.id.hfqloo).setOnClickListener(View.OnClickListener { view -> onCancelClick(view) })
        findViewById<TextView>(R.id.vaodbn).setOnClickListener(View.OnClickListener { view -> onSaveClick(view) })

        val stringBuilder: StringBuilder = StringBuilder()

        // One line per non-empty field of the recognition result
        when (resultType) {
            1 -> {
                val list = listOf(
                    Pair("社会信用代码：", businessLicenseResult?.get社会信用代码()),
                    Pair("组成形式：", businessLicenseResult?.get组成形式()),
                    Pair("经营范围：", businessLicenseResult?.get经营范围()),
                    Pair("成立日期：", businessLicenseResult?.get成立日期()),
                    Pair("法人：", businessLicenseResult?.get法人()),
                    Pair("注册资本：", businessLicenseResult?.get注册资本()),
                    Pair("证件编号：", businessLicenseResult?.get证件编号()),
                    Pair("地址：", businessLicenseResult?.get地址()),
                    Pair("单位名称：", businessLicenseResult?.get单位名称()),
                    Pair("有效期：", businessLicenseResult?.get有效期()),
                    Pair("核准日期：", businessLicenseResult?.get核准日期()),
                    Pair("类型：", businessLicenseResult?.get类型()),
                )
                // A pair is skipped when its response or its words are null or empty, so a licence
                // with only two filled fields yields two labelled lines, each ending in a newline.
                for ((label, response) in list) {
                    val words: String? = response?.words
                    if (!TextUtils.isEmpty(words)) {
                        stringBuilder.append(label).append(words).append("\n")
                    }
                }
            }


            3 -> {
                val landmark: String? = locationResult?.landmark
                if (!TextUtils.isEmpty(landmark)) {
                    // Unlike type 1, no trailing newline is appended, since the landmark branch
                    // writes at most one line.
                    stringBuilder.append("地点名称：").append(landmark)
                }
            }
        }

        // An empty builder, from an unknown type or all-empty fields, clears the text view.
        findViewById<TextView>(R.id.gcxa).setText(stringBuilder.toString())
        initViewGroup(this, findViewById<FrameLayout>(R.id.edwijet_ybgns))
    }

    private fun onCancelClick(view: View) {
        // Cancel returns 779 and save returns 778, so the launching screen can tell the two exits
        // apart.
        setResult(779)
        finish()
    }

    private fun onSaveClick(view: View) {
        // The toast, result code and finish all run inside the callback, so the activity stays
        // open until runCallbackIfNotNull invokes it.
        runCallbackIfNotNull(this) {
            showToast("保存成功")
            setResult(778)
            finish()
        }
    }
}
