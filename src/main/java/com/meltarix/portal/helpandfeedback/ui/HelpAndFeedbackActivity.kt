/*
 * Shows one text view holding the FAQ link, taken from the stored faq document's "link" field or
 * from a bundled string when that field is absent. Web urls in it become tappable.
 */
package com.meltarix.portal.helpandfeedback.ui

import android.os.Bundle
import android.text.util.Linkify
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.manager.ConfigHandler
import com.meltarix.portal.util.setContentViews
import com.meltarix.portal.util.textView
import de.web.mobile.android.mail.R

class HelpAndFeedbackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val faqLink = ConfigHandler.config(this, ConfigHandler.FAQ).optString("link", getString(R.string.feedback_link_faq))
        setContentViews(textView(faqLink).apply { autoLinkMask = Linkify.WEB_URLS })
    }
}
