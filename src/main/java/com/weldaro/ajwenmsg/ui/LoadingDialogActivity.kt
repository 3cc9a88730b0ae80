/*
 * Shows a loading animation in an activity whose window is pinned to the bottom of the screen, at
 * full width and content height. The animation starts in onCreate and is stopped in onDestroy if
 * it is still running.
 */
package com.weldaro.ajwenmsg.ui

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bc.translate.wanneng.R

class LoadingDialogActivity : AppCompatActivity() {
    var loadingAnimation: AnimationDrawable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading_dialog)

        // 设置对话框样式
        window.setGravity(Gravity.BOTTOM)
        // The attributes are read, changed and set back so the window takes the full-width,
        // content-height size.
        val layoutParams: WindowManager.LayoutParams = window.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams

        // 获取并启动动画
        val loadingIcon: ImageView = findViewById(R.id.lhdape_xxcwclc)
        // The image in the layout must carry an AnimationDrawable; any other drawable, or none,
        // makes this cast throw and the activity fails to open.
        loadingAnimation = loadingIcon.drawable as AnimationDrawable
        loadingAnimation?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (loadingAnimation?.isRunning == true) {
            loadingAnimation?.stop()
        }
    }
}
