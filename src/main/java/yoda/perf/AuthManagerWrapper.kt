package yoda.perf

import androidx.startup.AppInitializer
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.auth.impl.AuthManagerImpl
import yoda.utils.initializer.AuthManagerImplIntializer

class AuthManagerWrapper {
    companion object {
        /**
         * The first read of authManager runs the startup initializer; the synchronized lazy keeps
         * that result for later reads.
         */
        private val authManagerLazy = lazy {
            AppInitializer.getInstance(OlaApp.appContext)
                .initializeComponent(AuthManagerImplIntializer::class.java)
        }

        val authManager: AuthManagerImpl
            get() = authManagerLazy.value

        /** The same manager, for callers that hand it on as the UPI SDK's auth handler. */
        fun getAuthManagerLazy(): AuthManagerImpl = authManager
    }
}
