/*
 * Sends a feedback request through the repository on the IO dispatcher and posts the returned
 * string to feedbackResult on success; any other result changes nothing.
 */
package com.app.viewmodel

import com.data.bean.FeedbackRequest
import com.client.model.result.ApiResult as Resource
import com.mfnsadjes.anbnseg.wakmndesg.BaseViewModel

import kotlinx.coroutines.Job

import app.data.repository.FeedbackRepository

import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val feedbackRepository: FeedbackRepository) : BaseViewModel() {

    /**
     * Written only on success, so after a failed request observers still hold the previous value,
     * if any.
     */
    val feedbackResult = MutableLiveData<String>()

    fun getFeedback(bean: FeedbackRequest): Job {
        return launch {
            val result = withContext(Dispatchers.IO) { feedbackRepository.feedback(bean) }
            when (result) {
                is Resource.Success -> feedbackResult.value = result.data
                else -> {
                }
            }
        }
    }
}
