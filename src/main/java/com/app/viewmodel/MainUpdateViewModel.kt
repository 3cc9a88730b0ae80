/*
 * Fetches update configuration from the repository on the IO dispatcher, publishing the response
 * through mainUpdateResult on success and showing a toast for any other result.
 */
package com.app.viewmodel

import com.data.bean.ConfigRequest as UpdateRequest
import com.data.bean.ConfigResponse as UpdateData
import com.client.model.result.ApiResult as Resource
import com.mfnsadjes.anbnseg.wakmndesg.BaseViewModel

import kotlinx.coroutines.Job

import app.data.repository.UpdateRepository as MainRepository

import androidx.lifecycle.MutableLiveData

import app.util.core.ToastUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainUpdateViewModel(private val mainRepository: MainRepository) : BaseViewModel() {

    val mainUpdateResult = MutableLiveData<UpdateData>()

    fun getMainUpdate(body: UpdateRequest): Job {
        return launch {
            // withContext suspends until the IO call returns, then resumes in the launching
            // coroutine's context, where the result is handled.
            val result = withContext(Dispatchers.IO) { mainRepository.getUpdate(body) }
            when (result) {
                is Resource.Success -> mainUpdateResult.value = result.data
                // Any non-success result is reported as "already up to date"
                else -> ToastUtils.show("您已是最新版本")
            }
        }
    }
}
