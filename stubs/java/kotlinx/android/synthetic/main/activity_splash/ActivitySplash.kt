// Stand-in for Kotlin Android Extensions (kotlinx.android.synthetic, removed in Kotlin 2): the
// view property of activity_splash that SplashActivity reads.
package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import com.airbnb.lottie.LottieAnimationView
import com.bc.translate.wanneng.R

val Activity.lottieView: LottieAnimationView
    get() = findViewById<LottieAnimationView>(R.id.lottieView)!!
