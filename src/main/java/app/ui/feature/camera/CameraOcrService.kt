/*
 * Passes location-identity and business-license lookups straight to the injected repository and
 * returns its ApiResponse as is; each method forwards its path and parameter map without reading,
 * changing or catching anything.
 */
package app.ui.feature.camera

import com.bdjahjeg.amndamg.BusinessLicenseResponse
import com.bdjahjeg.amndamg.LocationIdentyResponse
import com.client.model.result.ApiResult as ApiResponse
import app.data.repository.feedback.FeedbackRepository as CameraRepository

class CameraOcrService (private val cameraRepositor: CameraRepository ) {

    suspend fun fetchLocationIdentity(
        path: String,
        parameters: HashMap<String, String>
    ): ApiResponse<LocationIdentyResponse> {
        return cameraRepositor.locationIdenty(path, parameters)
    }

    suspend fun fetchBusinessLicense(
        path: String,
        parameters: HashMap<String, String>
    ): ApiResponse<BusinessLicenseResponse> {
        return cameraRepositor.businessLicense(path, parameters)
    }
}
