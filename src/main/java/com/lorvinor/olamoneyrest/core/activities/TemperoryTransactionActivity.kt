/*
 * Shows a text field with buttons, and opens the two-factor screen when the submit button is
 * pressed with non-empty text. One shared click listener sends every click to handleClick, which
 * picks the action by the clicked view's id. The launch passes a fixed UserDetails extra and waits
 * for a result under request code 2.
 */
package com.lorvinor.olamoneyrest.core.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.databinding.ButtonEditTextBinding
import com.lorvinor.olamoneyrest.models.UserDetails

class TemperoryTransactionActivity : AppCompatActivity() {

    private var binding: ButtonEditTextBinding? = null

    /**
     * Chooses the branch by view id, and ids that match neither branch are ignored.
     */
    private fun handleClick(v: View) {
        when (v.id) {
            ViewIds.primary_button -> {
            }
            ViewIds.submit_button -> {
                // TextUtils.isEmpty only tests for zero length: "" does nothing, while a single
                // space passes and starts the launch.
                if (!TextUtils.isEmpty(binding?.editText?.text.toString())) {
                    val intent = Intent()
                    val userDetails =
                        UserDetails("xxxxxx", "2333", "123444", 30000)
                    intent.setClass(this.applicationContext, TwoFactorFromCabsActivity::class.java)
                    intent.putExtra("USER_REQUEST_DATA", userDetails)
                    // Together these flags clear the existing task and start the target activity
                    // as the root of a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Request code 2 identifies this launch when the result comes back to
                    // onActivityResult.
                    startActivityForResult(intent, 2)
                }
            }
        }
    }

    private val clickListener = View.OnClickListener { v -> handleClick(v) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ButtonEditTextBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        binding?.submitButton?.setOnClickListener(clickListener)
        binding?.editText?.setOnClickListener(clickListener)
    }
}
