package app.ui.feature.camera

import com.common.bean.BusinessLicenseResponse
import com.common.bean.LocationIdentyResponse
import com.common.bean.base.ApiResponse
import app.data.source.repository.CameraRepository

/**
 * Thin pass-through over the repository: both calls return the repository's ApiResponse unchanged,
 * so error handling is left to the caller.
 */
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
