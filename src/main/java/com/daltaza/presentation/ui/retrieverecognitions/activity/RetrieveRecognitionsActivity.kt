package com.daltaza.presentation.ui.retrieverecognitions.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Where a verified retrieve-access code leads (UserVerificationFragment, type 5), with the extras `user`,
 * `user_login_type` and `key_access_retrieve`: it shows whose recognitions are retrieved.
 */
class RetrieveRecognitionsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the user extra is shown; the other extras are not read here.
        setContentView(TextView(this).apply { text = intent.getStringExtra("user") })
    }
}
