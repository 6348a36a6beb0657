package com.ixdaria.alpharupee.verification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import io.lorlavex.digiboost.ui.activity.InitSdk

// Lightweight Activity wrapper to launch the DigiBoost SDK from Compose
class DigiBoostActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing token is forwarded as null without any check.
        val token = intent.getStringExtra("token")
        val env = intent.getStringExtra("env") ?: "PREPROD"

        // Register launcher to receive SDK result
        val launcher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            // Forward result back to caller (Compose) via this Activity result
            val data = Intent().apply {
                // Only a successful result carries "signedResponse"; any other code returns an
                // empty Intent.
                if (result.resultCode == Activity.RESULT_OK) {
                    putExtra(
                        "signedResponse",
                        result.data?.getStringExtra("signedResponse")
                    )
                }
            }
            // Passing the SDK's code through unchanged lets the caller's RESULT_OK and
            // RESULT_CANCELED branches apply.
            setResult(result.resultCode, data)
            finish()
        }

        // Launch the SDK activity directly using its class
        val sdkIntent = Intent(this, InitSdk::class.java).apply {
            putExtra("token", token)
            putExtra("env", env)
        }
        // registerForActivityResult must run before the Activity is started, so registration and
        // launch both happen in onCreate. A recreated wrapper (saved state present) registers again
        // to receive the open SDK's result, but launches no second SDK session.
        if (savedInstanceState == null) launcher.launch(sdkIntent)
    }
}
