package app.ui.core.base

import com.shared.mvvm.viewmodel.BaseViewModel

abstract class BaseViewModelFragment<VM : BaseViewModel> : BaseFragment() {
    lateinit var mViewModel: VM

    /**
     * The view model must exist before observers are attached and before initData or initView
     * touch it.
     */
    override fun loadOnce() {
        mViewModel = createViewModel()

        observeViewModel()
        super.loadOnce()
    }

    abstract fun createViewModel(): VM

    abstract fun observeViewModel()
}
