/*
 * Provides a DialogFragment base whose subclasses supply a layout, a width ratio, an enter
 * animation and a full-screen flag through abstract members. onCreateView requests a title-less
 * window and records screen metrics when not full screen, then inflates layoutRes; onStart sizes
 * the window from those metrics and getWidthRatio(); onViewCreated passes the view to onInitView
 * and plays the enter animation. show and dismiss share lock and the shown flag. After state is
 * saved, the host's fragment controller is reached by reflection and its noteStateNotSaved method
 * is called, with the field value and method cached for later calls.
 */
package app.ui.feature.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import java.lang.reflect.Field
import java.lang.reflect.Method

abstract class BaseDialog : DialogFragment() {

    var displayMetrics: DisplayMetrics? = null
    /**
     * Set in onStart to WRAP_CONTENT or a pixel width; for example a 1080-pixel-wide screen with
     * ratio 0.8 gives 864.
     */
    var dialogWidth = 0
    lateinit var mRootView: View
    val lock = Any()
    /**
     * Guarded by lock; show sets it true once the add transaction is committed, and a dismiss that
     * does not throw sets it false.
     */
    var shown = false
    /**
     * Overwritten from getWidthRatio() on every onStart; 0 means the window wraps its content.
     */
    @JvmField
    var widthRatio = 1f
    /**
     * Together with fragments, filled by the first successful lookup in invokeNoteStateNotSaved;
     * both must be non-null before later calls skip the reflection walk.
     */
    var noteStateMethod: Method? = null
    var fragments: Any? = null
    val hostClassNames = arrayOf("Activity", "FragmentActivity")

    /**
     * 是否全屏显示
     * @return true 全屏，false 不是全屏
     */
    abstract fun isFullScreen(): Boolean

    open fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Emptied through clearViewCache whenever the view is destroyed.
     */
    var viewCache: MutableMap<Int, View?> = LinkedHashMap()

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    abstract fun onInitView(view: View?, savedInstanceState: Bundle?)
    abstract val layoutRes: Int

    /**
     * 获得dialog的宽度比例
     */
    abstract fun getWidthRatio(): Float
    abstract val enterAnimRes: Int
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        invokeNoteStateNotSaved()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (!isFullScreen() && dialog != null) {
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            displayMetrics = activity!!.resources.displayMetrics
        }
        // A zero layout id fails creation with an exception rather than inflating.
        if (layoutRes == 0) {
            throw RuntimeException("需要设置布局文件")
        }
        return inflater.inflate(layoutRes, container, false)
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val window = dialog!!.window
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
                // 设置宽度
                widthRatio = getWidthRatio()
                dialogWidth = if (widthRatio == 0f) {
                    WindowManager.LayoutParams.WRAP_CONTENT
                } else {
                    (displayMetrics!!.widthPixels * widthRatio).toInt()
                }
                // The attributes are read, changed and assigned back, since the assignment is what
                // applies the new width to the window.
                val layoutParams = window.attributes
                layoutParams.width = dialogWidth
                window.attributes = layoutParams
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onInitView(view, savedInstanceState)
        // mRootView is assigned only after onInitView returns, so onInitView has to work from its
        // view parameter.
        mRootView = view
        if (enterAnimRes != 0) {
            mRootView.startAnimation(AnimationUtils.loadAnimation(activity, enterAnimRes))
        }
    }

    override fun dismiss() {
        synchronized(lock) {
            // Dismissal allows state loss so it can run after state is saved; if it throws, shown
            // is left true.
            shown = try {
                super.dismissAllowingStateLoss()
                false
            } catch (e: Exception) {
                true
            }
        }
    }

    @Throws(NoSuchFieldException::class)
    open fun findField(c: Class<*>, fieldName: String): Field {
        return try {
            val f = c.getDeclaredField(fieldName)
            f.isAccessible = true
            f
        } finally {
            c.superclass
        }
    }

    /**
     * Looks for a declared method from the object's runtime class up through its superclasses,
     * stopping before Object, and returns null when none declares a match.
     */
    open fun findMethod(`object`: Any, methodName: String, vararg parameterTypes: Class<*>?): Method? {
        var cls: Class<*> = `object`.javaClass
        while (cls != Any::class.java) {
            try {
                return cls.getDeclaredMethod(methodName, *parameterTypes)
            } catch (e: Exception) {
                cls = cls.superclass!!
            }
        }
        return null
    }

    fun show(manager: FragmentManager) {
        setCancelable(isCancelable())
        synchronized(lock) {
            // Any existing instance of this fragment is first removed in its own committed
            // transaction, before the add below.
            val ft1 = manager.beginTransaction()
            ft1.remove(this)
            ft1.commit()
            // When shown is already true nothing more happens; an exception while dismissing or
            // adding resets shown to false.
            if (!shown) {
                try {
                    if (isAdded()) {
                        dismiss()
                    }
                    if (!isAdded) {
                        val ft = manager.beginTransaction()
                        ft.add(this, "KJFKSHI")
                        ft.commit()
                        shown = true
                    }
                } catch (e: Exception) {
                    shown = false
                }
            }
        }
    }
    fun showDialog(manager: FragmentManager) = show(manager)
    fun showSafely(fragmentManager: FragmentManager) {
        val ft = fragmentManager.beginTransaction()
        val prev: Fragment? = fragmentManager.findFragmentByTag(tag)
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        show(fragmentManager)
    }

    // 反射调用宿主 mFragments 的 noteStateNotSaved
    open fun invokeNoteStateNotSaved() {
        // Below this API level the reflection step is skipped entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return
        }
        try {
            // Fast path that reuses the controller object and method found on an earlier call.
            if (noteStateMethod != null && fragments != null) {
                noteStateMethod!!.invoke(fragments)
                return
            }
            // Walks up from the host activity's class until a superclass named Activity or
            // FragmentActivity is found; without a host, or if none is found, the catch below
            // swallows the error.
            val host: Any = requireActivity()
            var cls: Class<*> = host.javaClass
            do {
                cls = cls.superclass!!
            } while (cls.simpleName != hostClassNames[0] && cls.simpleName != hostClassNames[1])
            val fragmentsField = findField(cls, "mFragments")
            if (fragmentsField != null) {
                fragments = fragmentsField[host]
                noteStateMethod = if (fragments != null) findMethod(
                    fragments!!,
                    "noteStateNotSaved"
                ) else null
                if (noteStateMethod != null) {
                    noteStateMethod!!.invoke(fragments)
                }
            }
        } catch (ex: Exception) {
        }
    }
}
