package com.bravonex.app.editor

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.viewpager2.widget.ViewPager2
import app.util.core.runCallbackIfNotNull
import app.ui.core.dialog.ConfirmDialog
import app.ui.view.widget.PhotoPagerAdapter
import app.ui.feature.camera.ProgressDialog as ProgressDialogFragment
import app.ui.view.widget.RecognitionFailDialog
import app.ui.feature.camera.WordsPagerFragment
import app.util.core.SpUtils as SpUtil
import app.util.core.StatusBarHelper as StatusBarUtil
import app.util.core.StringUtils as StringUtil
import app.util.core.ToastUtils as ToastUtil
import app.util.core.ViewClicker
import com.baidu.ocr.ui.crop.CropView
import com.bc.translate.wanneng.R
import com.bdjahjeg.amndamg.PhotoBatch as PhotosBean
import com.bdjahjeg.amndamg.WordsResultBean
import com.bumptech.glide.Glide
import com.weldaro.ajwenmsg.wasgs.BaseViewModelActivity
import com.obretix.feature.edit.CropAndSaveAction
import com.obretix.feature.edit.ShowRetakeDialogAction
import com.weldaro.ajwenmsg.sakdems.OcrLambda
import com.weldaro.ajwenmsg.sakdems.ResultLambda
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Screen that pages through the photo batch passed in the launching intent and rearranges its
 * title, buttons and layouts by contentType. It switches between a pager layout, a crop layout and
 * a preview layout by toggling visibility. Recognition results come back through the view model
 * observers. Results from the screens it launches come back through onActivityResult, which can
 * replace a page or close this screen with code 999.
 */
class PhotoEditActivity : BaseViewModelActivity<LicenseViewModel>() {
    // 状态
    private var pickerDialog: WordsPagerFragment? = null
    /**
     * Built on the first call to showExitConfirm and reused after that; it stays null until the
     * user first asks to leave.
     */
    var exitDialog: ConfirmDialog? = null
    /**
     * Set from the pager position when the edit button is tapped. onActivityResult later writes
     * the returned path into photos and originalPhotos at this index, so it must still be a valid
     * index into both lists when that result arrives.
     */
    var selectedIndex = 0  // 当前查看图片的索引
    /**
     * Read from the intent extra "photos". Many paths below dereference photos and its paths with
     * !!, so those paths need a non-null batch with a non-null path list.
     */
    var photos: PhotosBean? = null
    /**
     * Created on demand in the picker's type 1 branch; updateProgress does nothing unless this
     * fragment's dialog exists and is showing.
     */
    var progressDialog: ProgressDialogFragment? = null
    /**
     * Read from the intent, defaulting to 0. It selects the title text, whether the retake button
     * is wired, and which action buttons are shown in preInit.
     */
    var contentType = 0
    /**
     * Created once, on the first business license response without words_result, then reused for
     * later failures.
     */
    private var licenseDialog: RecognitionFailDialog? = null
    /**
     * Handed to WordsPagerFragment only when the picker is first created; later calls reuse that
     * fragment.
     */
    var wordsResults: MutableList<WordsResultBean> = ArrayList()
    /**
     * Backing store for findCachedView, keyed by view id; each entry is filled on its first
     * lookup.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    
    // 证件类型
    var cardType: String? = null
    
    // 原图路径列表
    var originalPhotos: PhotosBean? = null
    
    // 结果图路径列表
    var resultPhotos: PhotosBean? = null
    
    // 是否来自编辑页面
    var isEdit: Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_photo_edit

    /**
     * The view model is supplied through Koin's getViewModel.
     */
    override fun createViewModel(): LicenseViewModel = getViewModel()

    /**
     * All setup happens here in order: intent extras first, because every later branch reads
     * contentType, cardType, isEdit or photos, then title, pager, per-type buttons, the page
     * listener and the click handlers.
     */
    override fun preInit(savedInstanceState: Bundle?) {
        val suspendFloat = findViewById<RelativeLayout>(R.id.qssu)
        // Adjusts the top bar view qssu to the status bar.
        StatusBarUtil.fitTitleBar(this, suspendFloat)

        // 加载intent
        intent?.let {
            // A missing extra leaves photos null, which skips pager setup below but fails at the
            // !! uses in the type 1 branch.
            photos = it.getParcelableExtra("photos")
            contentType = it.getIntExtra("contentType", 0)
            cardType = it.getStringExtra("cardType")  // 获取证件类型
            isEdit = it.getBooleanExtra("isEdit", false)  // 获取是否来自编辑页面
        }

        // 来自编辑页面时隐藏编辑按钮
        if (isEdit) {
            // Callers that set isEdit lose the edit button, so ShowRetakeDialogAction cannot be
            // started from this screen in that mode.
            findViewById<ImageView>(R.id.xeai_iwsz).visibility = View.GONE
        }

        // The top left back icon goes through the same confirm dialog as the system back key.
        findViewById<ImageView>(R.id.hfqloo).setOnClickListener {
            showExitConfirm()
        }
        
        // 顶部导航栏"重拍"按钮：仅在特定功能显示
        if (contentType == 12 || contentType == 7 || contentType == 3 || contentType == 8 || contentType == 10) {
            // Only types 12, 7, 3, 8 and 10 relabel this view and give it a handler; it just
            // finishes, returning to the previous screen with no result set.
            val btnRetake = findViewById<TextView>(R.id.vaodbn)
            btnRetake.text = "重拍"
            btnRetake.setOnClickListener {
                runCallbackIfNotNull(this) {
                    // 返回上一页面重新拍照
                    finish()
                }
            }
        }

        // 根据contentType设置标题
        when (contentType) {
            // Types 10, 11 and any others not listed keep the title text from the layout.
            0 -> findViewById<TextView>(R.id.gexc).text = "文件扫描"
            1 -> findViewById<TextView>(R.id.gexc).text = "证件扫描"
            2 -> findViewById<TextView>(R.id.gexc).text = "文字识别"
            3 -> findViewById<TextView>(R.id.gexc).text = "红酒识别"
            4 -> findViewById<TextView>(R.id.gexc).text = "添加水印"
            5 -> findViewById<TextView>(R.id.gexc).text = "格式转换"
            6 -> findViewById<TextView>(R.id.gexc).text = "拍照翻译"
            7 -> findViewById<TextView>(R.id.gexc).text = "营业执照核验"
            8 -> findViewById<TextView>(R.id.gexc).text = "地标识别"
            9 -> findViewById<TextView>(R.id.gexc).text = "车型识别"
            12 -> findViewById<TextView>(R.id.gexc).text = "试卷分析"
        }

        // 设置预加载数量
        findViewById<ViewPager2>(R.id.iczkj).offscreenPageLimit = 1
        
        // 设置适配器
        photos?.let { data ->
            findViewById<ViewPager2>(R.id.iczkj).adapter = pagerAdapter
            // The pager shows photos' paths first. The type 1 branch below may replace them with
            // resultPhotos' paths.
            pagerAdapter.setPaths(data.paths)
            // The counter is seeded as 1/n here because no page callback has fired yet. For
            // example, 4 paths gives "1/4".
            findViewById<TextView>(R.id.jonjip_wicii).text = "1/${data.paths!!.size}"
        }
        
        // 根据contentType调整按钮
        when (contentType) {
            // Identity card, household register and card splice types copy photos into
            // resultPhotos with a fresh ArrayList of paths. This lets later changes to one path
            // list leave the other alone. The same batch fields are passed through, and the
            // timestamp is taken from photos so both batches carry the same time.
            1 -> {
                if (cardType?.contains("身份证") == true ||
                    cardType?.contains("户口本(双拼)") == true ||
                    cardType?.contains("卡证(双拼)") == true) {
                    // 身份证、户口本(双拼)、卡证(双拼)：预设为卡证拼接
                    // 从photos中获取创建时间，确保时间一致
                    resultPhotos = PhotosBean(
                        ArrayList(photos!!.paths!!),
                        photos!!.category,
                        photos!!.batchName,
                        cardType ?: "",
                        0,
                        photos!!.timestamp
                    )
                    // showResultPhotos switches to the preview layout and needs photos to have at
                    // least one path.
                    showResultPhotos()
                    // 更新适配器显示结果图
                    resultPhotos?.let { pagerAdapter.setPaths(it.paths) }
                }
            }
            // For type 2, the rotate and copy buttons are shown, the crop button is relabelled,
            // and uvjhzx_exrpq, which runs showLoading, is hidden.
            2 -> {
                // 文字识别
                findViewById<TextView>(R.id.yhodcgl).visibility = View.VISIBLE
                findViewById<TextView>(R.id.ogag).text = "裁剪图片"
                findViewById<TextView>(R.id.uvjhzx_exrpq).visibility = View.GONE
                findViewById<TextView>(R.id.uocmy).visibility = View.VISIBLE
            }
            // Types 3, 7, 8, 9 and 10 all hide the crop button, uvjhzx_exrpq and the wfcbyz
            // picker, and show qljiuzw_jbdnts, which runs OcrLambda. Only the button label differs
            // between them.
            3 -> {
                // 红酒识别：隐藏卡证拼接和旋转/裁剪按钮
                findViewById<TextView>(R.id.ogag).visibility = View.GONE
                findViewById<TextView>(R.id.uvjhzx_exrpq).visibility = View.GONE
                findViewById<LinearLayout>(R.id.wfcbyz).visibility = View.GONE
                findViewById<TextView>(R.id.qljiuzw_jbdnts).visibility = View.VISIBLE
                findViewById<TextView>(R.id.qljiuzw_jbdnts).text = "立即识别"
            }
            7 -> {
                // 营业执照核验：隐藏卡证拼接和旋转/裁剪按钮
                findViewById<TextView>(R.id.ogag).visibility = View.GONE
                findViewById<TextView>(R.id.uvjhzx_exrpq).visibility = View.GONE
                findViewById<LinearLayout>(R.id.wfcbyz).visibility = View.GONE
                findViewById<TextView>(R.id.qljiuzw_jbdnts).visibility = View.VISIBLE
                findViewById<TextView>(R.id.qljiuzw_jbdnts).text = "立即核验"
            }
            8 -> {
                // 地标识别：隐藏卡证拼接和旋转/裁剪按钮
                findViewById<TextView>(R.id.ogag).visibility = View.GONE
                findViewById<TextView>(R.id.uvjhzx_exrpq).visibility = View.GONE
                findViewById<LinearLayout>(R.id.wfcbyz).visibility = View.GONE
                findViewById<TextView>(R.id.qljiuzw_jbdnts).visibility = View.VISIBLE
                findViewById<TextView>(R.id.qljiuzw_jbdnts).text = "立即识别"
            }
            9, 10 -> {
                // 车型识别等：隐藏卡证拼接和旋转/裁剪按钮
                findViewById<TextView>(R.id.ogag).visibility = View.GONE
                findViewById<TextView>(R.id.uvjhzx_exrpq).visibility = View.GONE
                findViewById<LinearLayout>(R.id.wfcbyz).visibility = View.GONE
                findViewById<TextView>(R.id.qljiuzw_jbdnts).visibility = View.VISIBLE
                findViewById<TextView>(R.id.qljiuzw_jbdnts).text = "立即识别"
            }
            // Same as type 2, except that uvjhzx_exrpq stays visible.
            12 -> {
                // 试卷分析
                findViewById<TextView>(R.id.yhodcgl).visibility = View.VISIBLE
                findViewById<TextView>(R.id.ogag).text = "裁剪图片"
                findViewById<TextView>(R.id.uvjhzx_exrpq).visibility = View.VISIBLE
                findViewById<TextView>(R.id.uocmy).visibility = View.VISIBLE
            }
            // 其他功能保持默认样式
        }


        // 监听图片翻页
        findViewById<ViewPager2>(R.id.iczkj).registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {

                // Updates the n/total counter and the enabled state and icon of the prev and next
                // buttons. With 3 pages, position 0 disables prev only, position 2 disables next
                // only, and position 1 enables both.
                override fun onPageSelected(position: Int) {
                    if (position != 0) {
                        runCallbackIfNotNull(this@PhotoEditActivity) {}
                    }

                    photos?.let { data ->
                        findCachedView<TextView>(R.id.jonjip_wicii).text = "${(position + 1)}/${data.paths!!.size}"

                        // The single page case is checked first, because position 0 of a one-page
                        // batch would otherwise match the first page branch and leave next
                        // enabled.
                        if (data.paths!!.size == 1) {
                            findCachedView<ImageView>(R.id.ilkroz_ejfadvi).isEnabled = false
                            findCachedView<ImageView>(R.id.ilkroz_ejfadvi).setImageResource(R.mipmap.ic_page_next_disabled)
                            findCachedView<ImageView>(R.id.loboan).isEnabled = false
                            findCachedView<ImageView>(R.id.loboan).setImageResource(R.mipmap.ic_page_prev_disabled)
                        } else {
                            when {
                                // position + 1 == 1 is simply position 0, the first page.
                                position + 1 == 1 -> {
                                    findCachedView<ImageView>(R.id.loboan).isEnabled = false
                                    findCachedView<ImageView>(R.id.loboan).setImageResource(R.mipmap.ic_page_prev_disabled)
                                    findCachedView<ImageView>(R.id.ilkroz_ejfadvi).isEnabled = true
                                    findCachedView<ImageView>(R.id.ilkroz_ejfadvi).setImageResource(R.mipmap.ic_page_next_enabled)
                                }
                                // Reached only when there are at least 2 pages, so first and last
                                // never coincide here.
                                position + 1 == data.paths!!.size -> {
                                    findCachedView<ImageView>(R.id.ilkroz_ejfadvi).isEnabled = false
                                    findCachedView<ImageView>(R.id.ilkroz_ejfadvi).setImageResource(R.mipmap.ic_page_next_disabled)
                                    findCachedView<ImageView>(R.id.loboan).isEnabled = true
                                    findCachedView<ImageView>(R.id.loboan).setImageResource(R.mipmap.ic_page_prev_enabled)
                                }
                                else -> {
                                    findCachedView<ImageView>(R.id.ilkroz_ejfadvi).isEnabled = true
                                    findCachedView<ImageView>(R.id.ilkroz_ejfadvi).setImageResource(R.mipmap.ic_page_next_enabled)
                                    findCachedView<ImageView>(R.id.loboan).isEnabled = true
                                    findCachedView<ImageView>(R.id.loboan).setImageResource(R.mipmap.ic_page_prev_enabled)
                                }
                            }
                        }
                    }
                }
            }
        )

        // 图片预览区域，底部翻页按钮
        findViewById<ImageView>(R.id.loboan).setOnClickListener {
            // Prev and next step the pager by one. At the ends they are disabled by
            // onPageSelected, which keeps their clicks from firing.
            findViewById<ViewPager2>(R.id.iczkj).currentItem -= 1
        }
        findViewById<ImageView>(R.id.ilkroz_ejfadvi).setOnClickListener {
            findViewById<ViewPager2>(R.id.iczkj).currentItem += 1
        }

        // 编辑按钮
        findViewById<ImageView>(R.id.xeai_iwsz).setOnClickListener {
            runCallbackIfNotNull(this) {
                // The page index is recorded before the retake action starts, so the request 600
                // result can be written back to the right page.
                selectedIndex = findCachedView<ViewPager2>(R.id.iczkj).currentItem
                ShowRetakeDialogAction(this@PhotoEditActivity)()
            }
        }

        // 添加卡证拼接图，裁剪分析图
        ViewClicker.ensureClick(findViewById<TextView>(R.id.uvjhzx_exrpq), object : ViewClicker.OnClickListener {
            override fun onClick() {
                // Switches visibility to the showLoading state, the exact opposite of
                // showPreviewMode.
                runCallbackIfNotNull(this@PhotoEditActivity) { showLoading() }
            }
        })

        // 分享或解析按钮
        ViewClicker.ensureClick(findViewById<TextView>(R.id.xhmwill), object : ViewClicker.OnClickListener {
            override fun onClick() {
                // Runs ResultLambda with this activity.
                runCallbackIfNotNull(this@PhotoEditActivity) { ResultLambda(this@PhotoEditActivity)() }
            }
        })

        // 裁剪图片
        ViewClicker.ensureClick(findViewById<TextView>(R.id.ogag), object : ViewClicker.OnClickListener {
            override fun onClick() {
                // Enters crop mode on the page currently shown.
                runCallbackIfNotNull(this@PhotoEditActivity) { setCropMode(true) }
            }
        })

        // 裁剪取消
        ViewClicker.ensureClick(findViewById<ImageView>(R.id.wjrugr_zxjdi), object : ViewClicker.OnClickListener {
            override fun onClick() {
                // Unlike the other handlers, cancel calls setCropMode directly without
                // runCallbackIfNotNull.
                setCropMode(false)
            }
        })

        // 裁剪确定
        ViewClicker.ensureClick(findViewById<ImageView>(R.id.vkqpzl), object : ViewClicker.OnClickListener {
            override fun onClick() {
                runCallbackIfNotNull(this@PhotoEditActivity) {
                    // Confirming a crop saves the framed area as the visible page, rebinds only that
                    // page, then returns to the normal layout.
                    CropAndSaveAction(this@PhotoEditActivity)()
                }
            }
        })

        // 旋转图片
        ViewClicker.ensureClick(findViewById<TextView>(R.id.yhodcgl), object : ViewClicker.OnClickListener {
            override fun onClick() {
                runCallbackIfNotNull(this@PhotoEditActivity) {
                    // Runs RotatePictureTask with this activity.
                    RotatePictureTask(this@PhotoEditActivity)()
                }
            }
        })

        // 文件合并
        ViewClicker.ensureClick(findViewById<TextView>(R.id.zours), object : ViewClicker.OnClickListener {
            override fun onClick() {
                // Runs MergePathsTask; zours is made visible by showResultPhotos.
                runCallbackIfNotNull(this@PhotoEditActivity) { MergePathsTask(this@PhotoEditActivity)() }
            }
        })

        // 文件预览
        ViewClicker.ensureClick(findViewById<ImageView>(R.id.fpfdyl_duoc), object : ViewClicker.OnClickListener {
            override fun onClick() {
                // Runs RefreshThumbnailsTask directly, without runCallbackIfNotNull.
                RefreshThumbnailsTask(this@PhotoEditActivity)()
            }
        })

        // 刷新底部项目
        ViewClicker.ensureClick(findViewById<ImageView>(R.id.uqtwmw_ozrzrm), object : ViewClicker.OnClickListener {
            override fun onClick() {
                // Runs DeleteCurrentPageTask with this activity.
                runCallbackIfNotNull(this@PhotoEditActivity) { DeleteCurrentPageTask(this@PhotoEditActivity)() }
            }
        })

        // 裁剪页面 完成按钮
        ViewClicker.ensureClick(findViewById<TextView>(R.id.ogamyu), object : ViewClicker.OnClickListener {
            override fun onClick() {
                runCallbackIfNotNull(this@PhotoEditActivity) {
                    // Returns 999 with the intent this screen was started with, the same code the
                    // picker's type 1 branch uses outside edit mode.
                    setResult(999, intent)
                    finish()
                }
            }
        })

        // 立即识别按钮（红酒识别、营业执照核验等）
        ViewClicker.ensureClick(findViewById<TextView>(R.id.qljiuzw_jbdnts), object : ViewClicker.OnClickListener {
            override fun onClick() {
                // Runs OcrLambda. Its responses may arrive through the businessLicenseResult and
                // locationIdentyResult observers.
                runCallbackIfNotNull(this@PhotoEditActivity) { OcrLambda(this@PhotoEditActivity)() }
            }
        })

        // 裁剪分析按钮
        ViewClicker.ensureClick(findViewById<LinearLayout>(R.id.wfcbyz), object : ViewClicker.OnClickListener {
            override fun onClick() {
                // Opens the picker. wfcbyz is hidden for types 3, 7, 8, 9 and 10.
                runCallbackIfNotNull(this@PhotoEditActivity) { showPickerDialog(contentType) }
            }
        })
        // Wired with a plain listener rather than ViewClicker.ensureClick; uocmy is shown only for
        // types 2 and 12.
        findViewById<TextView>(R.id.uocmy).setOnClickListener { CopyTextTask(this)() }
    }
    
    /**
     * 图片预览的 Adapter
     */
    val pagerAdapter by lazy { PhotoPagerAdapter(this) }

    /**
     * Reuses one WordsPagerFragment. The select listener is set again after every show, so only
     * the latest listener handles a choice.
     */
    fun showPickerDialog(contentType: Int) {
        pickerDialog =
            pickerDialog ?: WordsPagerFragment(this, wordsResults)

        // wordsResults is given to the fragment only on creation.
        pickerDialog!!.show(supportFragmentManager)

        pickerDialog!!.setOnSelect(object : WordsPagerFragment.OnSelectListener {
            override fun onSelect(type: Int) {
                // Types 12, 7, 8 and 9 move the pager one page forward, and 3 moves it one page
                // back. 1 closes the screen with a result, 0 asks to leave, and any other value is
                // ignored.
                when (type) {
                    12, 7, 8 -> {
                        findViewById<ViewPager2>(R.id.iczkj)!!.currentItem = findViewById<ViewPager2>(R.id.iczkj)!!.currentItem + 1        //去查看下一张图片的结果
                    }
                    3 -> {
                        findViewById<ViewPager2>(R.id.iczkj)!!.currentItem = findViewById<ViewPager2>(R.id.iczkj)!!.currentItem - 1
                    }
                    9 -> {
                        findViewById<ViewPager2>(R.id.iczkj)!!.currentItem = findViewById<ViewPager2>(R.id.iczkj)!!.currentItem + 1
                    }
                    // Does nothing if photos is null. In both modes "isrefresh" is stored as true
                    // and the screen finishes.
                    1 -> {
                        if (photos != null) {
                            if (progressDialog == null) {
                                progressDialog = ProgressDialogFragment(this@PhotoEditActivity)
                            }
                            progressDialog!!.show(supportFragmentManager)
                            // In edit mode the result code is 1009, carrying originalPhotos when
                            // set, otherwise photos.
                            if (isEdit) {
                                progressDialog?.dismiss()
                                SpUtil.put("isrefresh", true)
                                val resultIntent = Intent()
                                if (originalPhotos != null) {
                                    resultIntent.putExtra("photos", originalPhotos)
                                } else {
                                    resultIntent.putExtra("photos", photos)
                                }
                                setResult(1009, resultIntent)
                                finish()
                            } else {
                                // updateProgress(0) reports 0 of photos' path count before the
                                // dialog is dismissed and 999 is returned.
                                updateProgress(0)
                                progressDialog?.dismiss()
                                SpUtil.put("isrefresh", true)
                                setResult(999, intent)
                                finish()
                            }
                        }
                    }
                    0 -> {
                        showExitConfirm()
                    }
                }
            }
        })
    }

    /**
     * Shows pppvgjc, zbyky and rtrgzap and hides ssfeu_bgmd and gotekjs. showPreviewMode sets the
     * same five views the other way.
     */
    fun showLoading() {
        findViewById<FrameLayout>(R.id.pppvgjc).visibility = View.VISIBLE
        findViewById<NestedScrollView>(R.id.ssfeu_bgmd).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.zbyky).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.gotekjs).visibility = View.GONE
        findViewById<LinearLayout>(R.id.rtrgzap).visibility = View.VISIBLE
    }

    /**
     * Handles three requests: 600 with 601 replaces a page, and 777 with 778 or 779 closes the
     * screen. Any exception thrown in the body is caught and dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            
            // 用返回的图片替换当前索引的图片
            if (requestCode == 600 && resultCode == 601 && data != null) {
                // Only the first path of the returned batch is used. A null or empty batch leaves
                // every page unchanged.
                val updatedPhotos = data.getParcelableExtra<PhotosBean>("photos")
                if (updatedPhotos != null && updatedPhotos.paths != null && updatedPhotos.paths!!.isNotEmpty()) {
                    // 更新当前图片索引的路径
                    if (photos != null) {
                        // For example, with selectedIndex 2 and returned paths [p],
                        // photos.paths[2] and originalPhotos.paths[2] both become p.
                        photos!!.paths!![selectedIndex] = updatedPhotos.paths!![0]
                        // 同时更新 originalPhotos
                        if (originalPhotos != null) {
                            // originalPhotos is kept in step because setCropMode reads from it
                            // when it is set.
                            originalPhotos!!.paths!![selectedIndex] = updatedPhotos.paths!![0]
                        }
                        // 刷新 ViewPager2
                        pagerAdapter.notifyItemChanged(selectedIndex)
                    }
                }
            }


            // For request 777, result 778 ends this screen with 999, which also closes the camera
            // for types 7 and 8.
            if (requestCode == 777) {
                when (resultCode) {
                    778 -> {
                        setResult(999)
                        finish()
                    }
                }
            }
            // Result 779 for request 777 is handled the same way as 778.
            if (requestCode == 777) {
                when (resultCode) {
                    779 -> {
                        setResult(999)
                        finish()
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The back key never finishes directly; it opens the exit confirm dialog.
     */
    override fun onBackPressed() {
        showExitConfirm()
    }

    /**
     * Returns early unless the progress fragment exists and its dialog is showing. Otherwise it
     * passes complete and the page count: with 4 paths, updateProgress(0) reports 0 of 4.
     */
    fun updateProgress(complete: Int) {
        if (progressDialog == null || progressDialog!!.dialog == null || !progressDialog!!.dialog!!.isShowing) {
            return
        }

        // Needs photos and its paths to be non-null at this point.
        progressDialog?.updateProgress(complete, photos!!.paths!!.size)
    }

    override fun initData() {}

    /**
     * Each observer ends by dismissing the progress dialog, whether the response succeeded or not.
     */
    override fun observeViewModel() {
        // A response with words_result opens RecognitionResultActivity as typeResult 1 under
        // request 777; onActivityResult handles codes 778 and 779 for that request.
        viewModel.businessLicenseResult.observe(this) { response ->
            if (response?.words_result != null) {
                val intent = Intent(this, RecognitionResultActivity::class.java).putExtra("typeResult", 1)
                    .putExtra("businessLicenseResult", response.words_result)
                startActivityForResult(intent, 777)
            } else {
                if (licenseDialog == null) {
                    licenseDialog = RecognitionFailDialog(this)
                }
                // The close listener is set again on every failure and finishes this screen.
                licenseDialog!!.setListener(object : RecognitionFailDialog.OnCloseListener {
                    override fun onClose() {
                        finish()
                    }
                })
                licenseDialog!!.show()
            }
            progressDialog?.dismiss()
        }
        // A non-null result with a non-empty landmark opens typeResult 3 with the first photo path
        // and the whole response. Otherwise only a toast is shown.
        viewModel.locationIdentyResult.observe(this) { response ->
            if (response?.result != null && StringUtil.isNotEmpty(response.result!!.landmark)) {
                val intent = Intent(this, RecognitionResultActivity::class.java).putExtra("typeResult", 3)
                val list = photos?.paths
                // list!![0] needs photos to hold at least one path.
                val resultIntent = intent.putExtra("image", list!![0]).putExtra("locationResult", response)
                startActivityForResult(resultIntent, 777)
            } else {
                ToastUtil.show("无识别结果")
            }
            progressDialog?.dismiss()
        }
    }
    
    /**
     * Crop mode hides the pager layouts and shows the crop container and its toolbar, then loads
     * the current page into the cropper. Leaving crop mode restores the layouts and clears the
     * cropper.
     */
    fun setCropMode(isCrop: Boolean) {
        if (isCrop) {
            // 进入裁剪模式
            findViewById<FrameLayout>(R.id.pppvgjc).visibility = View.GONE
            findViewById<LinearLayout>(R.id.rtrgzap).visibility = View.GONE
            findViewById<LinearLayout>(R.id.gotekjs).visibility = View.GONE
            findViewById<FrameLayout>(R.id.bgcy).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.psantiq).visibility = View.VISIBLE
            // 裁剪使用原图路径
            val pathsToCrop = if (originalPhotos != null) originalPhotos!!.paths!! else photos!!.paths!!
            // The path is loaded only when the index is in range. For example, 3 paths with
            // current item 2 loads index 2, while 2 paths with current item 2 loads nothing and
            // leaves the cropper as it was.
            if (pathsToCrop.size > findCachedView<ViewPager2>(R.id.iczkj).currentItem) {
                findCachedView<CropView>(R.id.axpnzpf_brdf)
                    .setFilePath(pathsToCrop[findCachedView<ViewPager2>(R.id.iczkj).currentItem])
            }
        } else {
            // 退出裁剪模式
            findViewById<FrameLayout>(R.id.pppvgjc).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rtrgzap).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.gotekjs).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.bgcy).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.psantiq).visibility = View.GONE
            // Clearing the path on exit means the next entry always loads a fresh file.
            findViewById<CropView>(R.id.axpnzpf_brdf).setFilePath(null)
        }
    }
    
    /**
     * Shows ssfeu_bgmd and gotekjs and hides pppvgjc, zbyky and rtrgzap, the reverse of
     * showLoading.
     */
    fun showPreviewMode() {
        findViewById<FrameLayout>(R.id.pppvgjc).visibility = View.GONE
        findViewById<NestedScrollView>(R.id.ssfeu_bgmd).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.zbyky).visibility = View.GONE
        findViewById<LinearLayout>(R.id.gotekjs).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.rtrgzap).visibility = View.GONE
    }
    
    
    /**
     * The dialog is built once. Its confirm listener, title and tip are applied again on every
     * call, the last two after show(). Confirming finishes without setting a result.
     */
    private fun showExitConfirm() {
        if (exitDialog == null) {
            exitDialog = ConfirmDialog(
                this,
                "提示",
                "返回将放弃已拍摄页面，确认返回吗？"
            )
        }

        exitDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                finish()
            }
        })
        exitDialog!!.show()
        exitDialog!!.setTitleText("提示")
        exitDialog!!.setTip("返回将放弃已拍摄页面，确认返回吗？")
    }
    
    /**
     * Loads the first path, and the second when at least two exist, into the two preview images.
     * It then hides the crop and splice buttons and the rtrgzap bar and shows the merge button.
     */
    private fun showResultPhotos() {
        findViewById<NestedScrollView>(R.id.ssfeu_bgmd).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.pppvgjc).visibility = View.GONE
        Glide.with(this)
            .load(photos!!.paths!![0])
            .into(findViewById<ImageView>(R.id.kfnjrnh))
        if (photos!!.paths!!.size >= 2) {
            Glide.with(this)
                .load(photos!!.paths!![1])
                .into(findViewById<ImageView>(R.id.slqvj_nmeqb))
        }
        // 隐藏卡证拼接/裁剪按钮，显示合并按钮
        findViewById<TextView>(R.id.ogag).visibility = View.GONE
        findViewById<TextView>(R.id.uvjhzx_exrpq).visibility = View.GONE
        findViewById<TextView>(R.id.zours).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.rtrgzap).visibility = View.GONE
    }

    /**
     * The first lookup of an id calls findViewById and stores the view; later lookups return the
     * stored view. The cast is unchecked, so asking for the wrong type for an id fails at the
     * caller when the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedView(id: Int): T {
        return viewCache.getOrPut(id) { findViewById(id) } as T
    }

    companion object
}
