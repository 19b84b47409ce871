/*
 * Blocks the app until the stored PIN is typed. A correct PIN clears the lock and closes this
 * screen; a wrong one keeps the screen open and puts an error on the field.
 */
package com.meltarix.portal.ui.pinlock

import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.util.button
import com.meltarix.portal.util.setContentViews
import de.web.mobile.android.mail.R

class PinLockActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pinEditText = pinEditText()
        setContentViews(pinEditText, button(R.string.pin_unlock) {
            if (ComponentProvider.getApplicationComponent().pinLockManager.unlock(pinEditText.text.toString())) {
                finish()
            } else {
                pinEditText.error = getString(R.string.pin_wrong)
            }
        })
    }
}

/**
 * A numeric, masked field shared with the settings screen, so a PIN is set and entered the same
 * way.
 */
internal fun AppCompatActivity.pinEditText() = EditText(this).apply {
    setHint(R.string.settings_pin)
    inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
}
