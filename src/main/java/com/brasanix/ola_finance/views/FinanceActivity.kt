/*
 * Hosts the Aadhaar flow: on creation it makes sure Koin is running with getModule, inflates the
 * container layout, reads the "params" intent extra and puts an AadhaarFragment built from it into
 * the container. Two companion fields, shared by every instance, count live activities and record
 * whether Koin was started here. That lets onDestroy stop Koin only after the last instance goes
 * away.
 */
package com.brasanix.ola_finance.views

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.brasanix.finance.R
import com.brasanix.finance.databinding.FragmentContainerBinding
import com.brasanix.ola_finance.koin.getModule
import com.brasanix.ola_finance.views.aadhar.AadhaarFragment
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class FinanceActivity : AppCompatActivity() {
    lateinit var binding : FragmentContainerBinding
    private var params: String = ""

    companion object {
        /**
         * Incremented in each onCreate and decremented in each onDestroy. For example, two open
         * instances give 2, and Koin survives the first destroy.
         */
        private var activeCount = 0
        private var startedKoin = false
    }

    /**
     * Koin is started here if it is not already running, and stopped in onDestroy only when it was
     * started here and no instance of this activity remains.
     */
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        if (GlobalContext.getOrNull() == null) {
            startKoin {
                androidContext(applicationContext)
                modules(getModule)
            }
            startedKoin = true
        }
        activeCount++
        binding = DataBindingUtil.setContentView(this, R.layout.activity_finance)
        params = intent?.getStringExtra("params").toString()
        loadKoinModules(listOf(getModule))
        loadAadhaarFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        activeCount--
        if (startedKoin && activeCount == 0) {
            stopKoin()
            startedKoin = false
        }
    }

    fun loadAadhaarFragment() {
        supportFragmentManager.beginTransaction()
            .replace(binding.container.id, AadhaarFragment.newInstance(params))
            .commit()
    }
}
