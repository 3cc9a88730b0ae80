package com.app.viewmodel

import com.data.model.UpdateRequest
import com.data.model.UpdateData
import com.data.model.result.Resource
import com.app.viewmodel.base.BaseViewModel

import kotlinx.coroutines.Job

import core.data.repository.MainRepository

import androidx.lifecycle.MutableLiveData

import core.util.toast.ToastUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainUpdateViewModel(private val mainRepository: MainRepository) : BaseViewModel() {

    val mainUpdateResult = MutableLiveData<UpdateData>()

    /**
     * Returns the Job so the caller can cancel or join the request.
     */
    fun getMainUpdate(body: UpdateRequest): Job {
        return launch {
            // Only the repository call runs on Dispatchers.IO; the result is applied after
            // withContext returns, because LiveData.value must be set on the main thread.
            val result = withContext(Dispatchers.IO) { mainRepository.getUpdate(body) }
            when (result) {
                is Resource.Success -> mainUpdateResult.value = result.data
                // Any non-success result is reported as "already up to date"
                else -> ToastUtils.show("您已是最新版本")
            }
        }
    }
}
