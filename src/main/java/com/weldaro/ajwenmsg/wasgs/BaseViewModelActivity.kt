/*
 * Extends BaseActivity startup so the view model is created and its observers are attached before
 * preInit and initData run. Reading viewModel before performInit throws, because mViewModel is
 * lateinit.
 */
package com.weldaro.ajwenmsg.wasgs

import android.os.Bundle

import com.mfnsadjes.anbnseg.wakmndesg.BaseViewModel

abstract class BaseViewModelActivity<VM : BaseViewModel> : BaseActivity() {
    protected abstract fun createViewModel(): VM

    protected abstract fun observeViewModel()

    lateinit var mViewModel: VM
    val viewModel: VM get() = mViewModel

    override fun performInit(bundle: Bundle?) {
        mViewModel = createViewModel()
        observeViewModel()
        super.performInit(bundle)
    }
}
