/*
 * Hosts a single fragment screen: it inflates a layout that provides the fragment container and
 * fills that container with the intro pitch-page fragment.
 */
package com.lorvinor.olamoneyrest.core.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.fragments.FragmentIntroPLPitchPage
import com.lorvinor.olamoneyrest.databinding.PLFrameBinding

internal class PLPitchPageActivity : AppCompatActivity() {
    private val tag = PLPitchPageActivity::class.java.simpleName
    private var binding: PLFrameBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated before setContentView, because its root view becomes the
        // content that holds the fragment container.
        binding = PLFrameBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        showIntroFragment()
    }

    private fun showIntroFragment() {
        val introFragment = FragmentIntroPLPitchPage()
        // replace() removes whatever fragment sits in the container before adding the new intro
        // fragment, so only one intro fragment is shown.
        supportFragmentManager.beginTransaction()
            .replace(ViewIds.fragment_container, introFragment).commit()
    }
}
