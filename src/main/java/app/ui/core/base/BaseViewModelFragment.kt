/*
 * Creates the view model and registers its observers before the base one-time load, so initData
 * and initView can use viewModel.
 */
package app.ui.core.base

import com.mfnsadjes.anbnseg.wakmndesg.BaseViewModel

abstract class BaseViewModelFragment<VM : BaseViewModel> : BaseFragment() {
    lateinit var mViewModel: VM
    val viewModel: VM get() = mViewModel

    override fun loadOnce() {
        mViewModel = createViewModel()

        observeViewModel()
        super.loadOnce()
    }

    abstract fun createViewModel(): VM

    abstract fun observeViewModel()
}
