package com.brasanix.ola_finance.views

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.brasanix.finance.R
import com.brasanix.finance.databinding.FragmentContainerBinding
import com.brasanix.ola_finance.koin.getModule
import com.brasanix.ola_finance.views.aadhar.AadhaarFragment
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class FinanceActivity : AppCompatActivity() {
    lateinit var binding : FragmentContainerBinding
    private var params: String = ""
    /**
     * Koin is started here and stopped in onDestroy, so its container lives only as long as this
     * activity.
     */
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        startKoin {
            androidContext(applicationContext)
            modules(getModule)
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_finance)
        // With no "params" extra, the text "null" is passed on to the fragment.
        params = intent?.getStringExtra("params").toString()
        loadKoinModules(listOf(getModule))
        loadAadhaarFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopKoin()
    }

    fun loadAadhaarFragment() {
        supportFragmentManager.beginTransaction()
            .replace(binding.container.id, AadhaarFragment.newInstance(params))
            .commit()
    }
}
