package app.di.modules

import app.data.feedback.FeedbackRemoteDataSource
import app.data.repository.FeedbackRepository
import app.data.repository.feedback.FeedbackRepository as FeedbackApi
import app.ui.feature.camera.CameraOcrService
import com.bravonex.app.editor.LicenseViewModel
import com.app.viewmodel.FeedbackViewModel
import com.app.viewmodel.MainUpdateViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val viewModelModule = module {

    viewModel {
        FeedbackViewModel(
            feedbackRepository = get()
        )
    }

    // Koin resolves mainRepository only when this ViewModel is created, and neither module here
    // binds it, so a module loaded with these must supply it.
    viewModel { MainUpdateViewModel(mainRepository = get()) }

    viewModel { LicenseViewModel(cameraRepository = get()) }
}

val singleModule = module {

    // FeedbackApi is one shared instance; the repository, data source and CameraOcrService all
    // receive this same object.
    single { FeedbackApi() }

    single {
        FeedbackRepository(
            feedbackRemoteDataSource = get()
        )
    }

    single {
        FeedbackRemoteDataSource(
            api = get()
        )
    }


    single { CameraOcrService(cameraRepositor = get()) }
}

/**
 * Both modules must load together, because singleModule supplies what the ViewModels need.
 */
val modules = listOf(viewModelModule, singleModule)
