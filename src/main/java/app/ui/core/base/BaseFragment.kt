/*
 * Inflates the subclass layout and defers data and view setup to the first resume while the
 * fragment is not hidden. The flag cleared in onDestroyView makes a recreated view load again.
 */
package app.ui.core.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    private var initialized = false

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        initialized = false
    }

    // Loads once per created view, the first time the fragment is resumed while visible.
    override fun onResume() {
        super.onResume()
        if (!initialized && !isHidden) {
            loadOnce()
            initialized = true
        }
    }

    /**
     * initData runs before initView; subclasses may override to add steps but should call super to
     * keep that order.
     */
    open fun loadOnce() {
        initData()
        initView()
    }

}
