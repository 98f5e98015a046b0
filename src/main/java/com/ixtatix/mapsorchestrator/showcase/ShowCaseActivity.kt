package com.ixtatix.mapsorchestrator.showcase

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixtatix.mapsorchestrator.MapsOrchestrator
import com.ixtatix.mapsorchestrator.overlay.OverlayLayout

/**
 * Hosts the orchestrator showcase: holds one MapsOrchestrator for the activity, drawing on the
 * activity's overlay, and shows OrchLayerShowCaseFragment, which binds its layer to it.
 */
class ShowCaseActivity : AppCompatActivity() {
    private val orchestrator by lazy { MapsOrchestrator(this) }

    fun provideOrchestrator(): MapsOrchestrator = orchestrator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The orchestrator draws its layers on this overlay; the fragment's buttons stand above it.
        val overlay = OverlayLayout(this)
        setContentView(overlay)
        orchestrator.addOverlay(overlay)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, OrchLayerShowCaseFragment())
                .commit()
        }
    }

    override fun onStart() {
        super.onStart()
        orchestrator.onStart()
    }

    override fun onStop() {
        orchestrator.onStop()
        super.onStop()
    }
}
