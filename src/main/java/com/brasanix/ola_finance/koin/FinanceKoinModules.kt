package com.brasanix.ola_finance.koin

import com.brasanix.ola_finance.views.aadhar.AadhaarViewModel
import galmenia.FinanceRepository
import obtanor.FinanceApi
import obtanor.usecases.AadhaarStatusUseCase
import obtanor.usecases.DownloadAadhaarFileUseCase
import obtanor.usecases.DownloadOkycFileUseCase
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Koin module of the OLA Finance feature: the finance repository, its use cases
 * and the Aadhaar view model.
 */
val getModule: Module = module {
    // Bound as one shared instance, so all three use cases below use the same FinanceApi
    // repository.
    single<FinanceApi> { FinanceRepository() }
    single {
        DownloadOkycFileUseCase(get())
    }
    single {
        DownloadAadhaarFileUseCase(get())
    }
    single {
        AadhaarStatusUseCase(get())
    }
    // Each get() is resolved from this module by parameter type, so the use cases above must stay
    // registered.
    viewModel { AadhaarViewModel(get(), get(), get()) }
}
