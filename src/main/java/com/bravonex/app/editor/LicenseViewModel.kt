/*
 * Sends two kinds of recognition request through the injected camera service and publishes each
 * outcome to its own LiveData. Each request runs inside launchRequest, makes the service call on
 * the IO dispatcher through runApiCall, then switches back before storing the result. The two
 * request flows share no state.
 */
package com.bravonex.app.editor

import androidx.lifecycle.MutableLiveData
import app.ui.feature.camera.CameraOcrService
import app.util.network.runApiCall
import com.bdjahjeg.amndamg.BusinessLicenseResponse
import com.bdjahjeg.amndamg.LocationIdentyResponse
import com.client.model.result.ApiResult
import com.mfnsadjes.anbnseg.wakmndesg.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LicenseViewModel(private val cameraRepository: CameraOcrService) : BaseViewModel() {
    val locationIdentyResult = MutableLiveData<LocationIdentyResponse>()
    fun requestLocationIdenty(access_token: String, body: HashMap<String, String>) = launchRequest {
        // withContext returns to the coroutine's original context once the IO work finishes, and
        // only then is the LiveData value set.
        when (val response = withContext(Dispatchers.IO) {
            runApiCall { cameraRepository.fetchLocationIdentity(access_token, body) }
        }) {
            is ApiResult.Success -> locationIdentyResult.value = response.data
            // A failed request reaches the observers as no response: nothing was recognised.
            else -> locationIdentyResult.value = null
        }
    }
    val businessLicenseResult = MutableLiveData<BusinessLicenseResponse>()
    /**
     * Follows the same steps as requestLocationIdenty but calls the license endpoint and writes
     * only businessLicenseResult, so it never overwrites the location result.
     */
    fun requestBusinessLicense(access_token: String, body: HashMap<String, String>) = launchRequest {
        when (val response = withContext(Dispatchers.IO) {
            runApiCall { cameraRepository.fetchBusinessLicense(access_token, body) }
        }) {
            is ApiResult.Success -> businessLicenseResult.value = response.data
            else -> businessLicenseResult.value = null
        }
    }
}
