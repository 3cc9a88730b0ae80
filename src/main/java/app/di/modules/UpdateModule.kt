package app.di.modules

import app.data.repository.UpdateRepository
import org.koin.dsl.module

/**
 * Supplies MainUpdateViewModel's repository; loaded together with viewModelModule and singleModule.
 */
val updateModule = module {
    // One UpdateRepository for the whole app; get() resolves its data source from the loaded
    // modules.
    single { UpdateRepository(mainDatasource = get()) }
}
