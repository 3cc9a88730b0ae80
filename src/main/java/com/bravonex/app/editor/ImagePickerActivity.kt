/*
 * Lets the user pick pictures from the device's image store and returns copies of them to the
 * caller. preInit reads the launch extras, asks for storage permission, and then loadImages lists
 * every existing jpg, png, jpeg or bmp file in the adapter. Taps on an item's check box update
 * selectedCount. The confirm button checks permission and then runs compressImages, which copies
 * each selected file and shows progress. returnResult then packs the copied paths into a
 * PhotoBatch and finishes with result code 701.
 */
package com.bravonex.app.editor

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bc.translate.wanneng.R
import com.bdjahjeg.amndamg.PhotoBatch
import com.weldaro.ajwenmsg.wasgs.BaseActivity
import app.util.core.checkStoragePermission
import app.util.core.copyFile
import app.util.core.initViewGroup
import app.util.core.requestPermissions
import app.util.core.storagePermissions
import app.util.core.FileHelper as FileUtils
import app.ui.feature.dialog.ImageSelectAdapter as ImageAdapter
import app.ui.feature.dialog.ImageItem
import app.ui.feature.camera.ProgressDialog as LoadingDialog
import app.util.core.StatusBarHelper as StatusBarUtils
import app.util.core.ToastUtils
import app.util.core.ViewClicker
import app.util.core.formatTimestamp
import java.io.File

class ImagePickerActivity : BaseActivity() {
    private var selectorNumber =0  //最多可以选多少个
    /**
     * A nonzero value replaces the default limit with selectorNumber.
     */
    private var again=0
    private var loadingDialog: LoadingDialog? = null
    /**
     * Types 7, 8 and 12 allow only one picture and give the batch its category name; type 4 has no
     * selection limit.
     */
    private var contentType=0
    private var loading =false
    var caption: String? = null


    private var imageItems: MutableList<ImageItem> = mutableListOf() // 初始化为空列表
    private var selectedCount = 0
    private val adapter by lazy { ImageAdapter(this@ImagePickerActivity) } // 使用lazy加载适配器
    /**
     * Stays 20 unless the isagin extra is nonzero.
     */
    private var maxSelectable = 20 // 最多可选图片数量

    override fun getLayoutId() = R.layout.activity_photo_picker

    override fun initData() {}

    override fun preInit(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.hfqloo).setOnClickListener {
            finish()
        }
        if(intent!=null){
            contentType=intent.getIntExtra("contentType",0)
            selectorNumber=intent.getIntExtra("isSelectorqNumber",0)
            again =intent.getIntExtra("isagin",0)
            // For example, isagin=1 with isSelectorqNumber=5 gives a limit of 5, while isagin=0
            // keeps 20 whatever number is passed.
            if(again!=0){
                maxSelectable=selectorNumber
            }

        }
        StatusBarUtils.setTitleBar(this@ImagePickerActivity,findViewById(R.id.jmgye_llhqsxj))
        // The image list is loaded only from inside the permission callback.
        requestPermissions(storagePermissions, 0) {
            this@ImagePickerActivity.loadImages(this@ImagePickerActivity)
        }


        adapter.setOnItemClickListener { _, view, position ->
            if (view.id == R.id.cbxsiovg) {
                // Single-choice types pass the position to selectOnly and pin the count at 1,
                // whatever was chosen before.
                if(contentType==7 || contentType ==8 || contentType==12){
                    adapter.selectOnly(position)
                    selectedCount=1
                }else{
                    // With a limit of 20 and 20 chosen, tapping an unchosen picture only shows the
                    // toast, while tapping a chosen one still deselects it. Type 4 skips this
                    // check.
                    if (selectedCount == maxSelectable && !imageItems[position].isSelected&&contentType!=4) {
                        ToastUtils.show("最多支持选择${maxSelectable}张")
                    } else {
                        adapter.toggleItem(position)
                        // The item's flag is read after the toggle, so the count moves the same
                        // way the item did.
                        if (imageItems[position].isSelected) selectedCount++ else selectedCount--
                    }
                }
                findViewById<TextView>(R.id.dcyed).text = "已选择图片${selectedCount}张"
            }
        }

        // 绑定按钮点击事件
        ViewClicker.setOnSafeClickListener(findViewById<TextView>(R.id.czgn_krewf), object : ViewClicker.OnSafeClickListener {
            override fun onSafeClick() {
                // Nothing is copied unless at least one picture is chosen.
                if (selectedCount > 0) {
                    if (!loading) {
                        requestStoragePermission()
                    }

                } else {
                    ToastUtils.show("请选择图片")
                }
            }
        })

        initViewGroup(findViewById<FrameLayout>(R.id.edwijet_ybgns))
    }

    fun loadImages(context: Context) {

        // Cleared first so a second scan does not add every picture again.
        imageItems.clear()
        val imgUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver: ContentResolver = context.contentResolver
        var cursor: Cursor? = contentResolver.query(imgUri, null, null, null, null)

        try {
            // A null or empty cursor ends the scan here.
            if (cursor == null || cursor.count <= 0) {
                cursor?.close()
                return
            }
        } catch (e: Exception) { }

        // Each row's DATA column is taken as a file path.
        while (cursor!!.moveToNext()) {
            val imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // The suffix is everything after the last dot, so "/a/b.JPG" gives "JPG", which the
            // lowercase check accepts. A path with no dot yields the whole path and is skipped.
            val imageSuffix = imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length)
            if ((imageSuffix.lowercase() == "jpg" || imageSuffix.lowercase() == "png" ||
                        imageSuffix.lowercase() == "jpeg" || imageSuffix.lowercase() == "bmp") &&
                File(imagePath).exists()) {
                val imageItem = ImageItem().apply {
                    imageUrl = imagePath
                }
                imageItems.add(imageItem)
            }
        }

        // The cursor is closed after the scan.
        try {
            cursor.close()
        } catch (e: Exception) { }

        // The adapter is attached to the list only after the scan has finished.
        findViewById<RecyclerView>(R.id.ihafyi).adapter = adapter
        adapter.setList(imageItems)
    }


    //返回数据
    private fun returnResult() {
        // The name is empty for any type other than 7, 8 or 12, so the batch name is then just the
        // formatted time.
        val namet=when(contentType){
            7 -> "营业执照核验"
            8 -> "地标识别"
            12 -> "试卷分析"
            else -> {
                ""
            }
        }
        val currentTimeMillis = System.currentTimeMillis()
        // selectedPaths is filled by compressImages before this method is called.
        val photoBatch = PhotoBatch(
            paths = selectedPaths,
            category = namet, // 可以根据contentType设置具体类别
            batchName =namet+ formatTimestamp(currentTimeMillis),
            caption = caption ?: "", // 如果caption为null，则使用空字符串
            captureMode = 0,
            timestamp = currentTimeMillis

        )
        val intent=Intent()
        intent.putExtra("photos",photoBatch)
        // The caller reads the PhotoBatch from the "photos" extra under result code 701.
        setResult(701,intent)
        finish()
    }

    private fun requestStoragePermission() {
        checkStoragePermission {
            compressImages()
        }
    }


    /**
     * Holds the copied files' paths, in list order, for returnResult.
     */
    private var selectedPaths=ArrayList<String>()
    @SuppressLint("SuspiciousIndentation")
    private fun compressImages() {
        // A fresh list on each run keeps paths from an earlier run out of this batch.
        selectedPaths = ArrayList()

        if(loadingDialog==null){
            // The dialog is created once and reused on later runs.
            loadingDialog= LoadingDialog(this)
        }
        loadingDialog!!.showSafely(supportFragmentManager)
        // Progress starts at 0 before any copy is made.
        postProgress(0)
        var currentNum=0
            for (i in imageItems.indices) {
                if (imageItems[i].isSelected) {
                    val originalPath = imageItems[i].imageUrl
                    if (!originalPath.isNullOrEmpty()) {
                        val file=File(originalPath!!)
                        if(file.exists()){
                            // The name is the current millisecond and the picture's place in the
                            // list, so two copies made within the same millisecond differ.
                            val nfile=FileUtils.createFile(this,"${System.currentTimeMillis()}_$i.jpg")
                            copyFile(originalPath,nfile.absolutePath)
                            selectedPaths.add(nfile.absolutePath)
                            // currentNum counts finished copies and drives the progress bar.
                            currentNum=currentNum+1
                            postProgress(currentNum)
                            // The result is returned once the copy count reaches selectedCount. A
                            // selected file that is missing or has no path is handled after the loop.
                            if(selectedPaths.size==selectedCount){
                                loadingDialog?.dismiss()
                                returnResult()
                            }

                        }
                    }
                }
            }
        // Some selected files were gone: the copied ones are returned, or with none the dialog
        // closes and the user is told.
        if (selectedPaths.size != selectedCount) {
            loadingDialog?.dismiss()
            if (selectedPaths.isNotEmpty()) returnResult() else ToastUtils.show("图片不存在")
        }
    }
    /**
     * The work is posted to the UI thread. Nothing is drawn unless the dialog exists and is
     * showing. The progress is shown against selectedCount, for example 2 of 3.
     */
    private fun postProgress(progress: Int) {
        runOnUiThread {
            if(loadingDialog!=null&&loadingDialog?.dialog!=null&&loadingDialog!!.dialog!!.isShowing)
            loadingDialog!!.updateProgress(progress,selectedCount)
        }
    }

}
