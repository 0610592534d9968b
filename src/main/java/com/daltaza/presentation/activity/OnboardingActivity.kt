/*
 * Both buttons open AccessActivity and differ only in the access-type extra they pass.
 */
package com.daltaza.presentation.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.daltaza.R

/** The signed-out start: leads into AccessActivity to log in (access type 1) or to register (0). */
class OnboardingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        findViewById<View>(R.id.loginButton)!!.setOnClickListener { openAccess(AccessActivity.VALIDATION_TYPE_LOGIN) }
        findViewById<View>(R.id.registerButton)!!.setOnClickListener { openAccess(AccessActivity.VALIDATION_TYPE_REGISTER) }
    }

    /**
     * This activity does not finish itself, so it stays under AccessActivity and back returns to
     * it.
     */
    private fun openAccess(type: Int) {
        startActivity(Intent(this, AccessActivity::class.java).putExtra(AccessActivity.ACCESS_TYPE_PARAM, type))
    }
}
