/*
 * Lists every stored account's email as a padded, clickable row in a vertical layout built in
 * code. The switchesAccount argument given to newInstance decides whether a tap switches the host
 * activity to that account. Create the fragment through newInstance, because the click handler
 * requires arguments.
 */
package com.meltarix.portal.navigationDrawer.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.util.textView

class DrawerAccountListFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            ComponentProvider.getApplicationComponent().preferences.accounts.forEach { account ->
                addView(context.textView(account.email).apply {
                    setPadding(PADDING, PADDING, PADDING, PADDING)
                    setOnClickListener {
                        // With as?, a host other than HostActivity makes the tap do nothing.
                        if (requireArguments().getBoolean(SWITCHES_ACCOUNT)) (activity as? HostActivity)?.switchAccount(account.id)
                    }
                })
            }
        }

    companion object {
        private const val SWITCHES_ACCOUNT = "switchesAccount"
        /**
         * Raw pixels, not dp.
         */
        private const val PADDING = 32

        fun newInstance(switchesAccount: Boolean) = DrawerAccountListFragment().apply {
            arguments = Bundle().apply { putBoolean(SWITCHES_ACCOUNT, switchesAccount) }
        }
    }
}
