/*
 * Renders the mail navigation drawer: an account list child fragment, a collapsible smart inbox
 * list of virtual folders, a list of normal folders, a lock row and footer rows for upselling and
 * help. All folder state lives in NavigationDrawerViewModel, which is built in onCreate, so
 * onCreate must run before any view code. onViewCreated injects dependencies, binds the views and
 * observes two LiveData lists that feed the two adapters and reapply the selected folder. Clicks
 * either toggle view-model state, which comes back through those observers, or leave the drawer by
 * starting activities, calling the host activity or notifying the main fragment, and most of them
 * also call the tracker.
 */
package com.meltarix.portal.navigationDrawer.ui

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.moduleintegrator.module.NavigationDrawerFragmentApi
import com.meltarix.portal.android.lib.ott.OTTJump
import com.meltarix.portal.android.lib.string.StringUtils
import com.meltarix.portal.android.mail.mailutils.lazyUnsync
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.helpandfeedback.ui.HelpAndFeedbackActivity
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.navigationDrawer.viewmodel.NavigationDrawerViewModel
import com.meltarix.portal.navigationDrawer.viewmodel.NavigationDrawerViewModelFactory
import com.meltarix.portal.trackandtrace.ui.onboarding.OnboardingActivity
import com.meltarix.portal.trackandtrace.ui.orders.MyOrdersActivity
import com.meltarix.portal.tracking.MailTrackerSections
import com.meltarix.portal.ui.checkmarkscreen.CheckMarkActivity
import com.meltarix.portal.ui.folder.FolderSelectedListener
import com.meltarix.portal.ui.foldermanagement.FolderManagementActivity
import com.meltarix.portal.ui.pinlock.PinLockManager
import com.meltarix.portal.ui.settings.SettingsActivity
import com.meltarix.portal.upselling.UpsellingOttJump
import de.web.mobile.android.mail.R
import timber.log.Timber

@Suppress("TooManyFunctions", "LargeClass")
class NavigationDrawerFragment : Fragment(), OnFolderClicked, NavigationDrawerFragmentApi {

    companion object {

        /**
         * Request code shared by onSettingsClicked and onActivityResult, so a purchase result is
         * only handled when it comes back from SettingsActivity.
         */
        const val REQUEST_CODE_SETTINGS = 100

        /**
         * The !! holds because a named top-level class always has a canonical name.
         */
        val TAG: String = NavigationDrawerFragment::class.java.canonicalName!!

        /**
         * Sent both as the onboarding intent extra and as the tracker campaign, so the two stay
         * matched.
         */
        const val NAV_DRAWER_ONBOARDING_CAMPAIGN = "onboarding_navdrawer"

        private const val PREMIUM_LINK_NAVDRAWER_CAMPAIGN = "premium_link_navdrawer"
        /**
         * The bundle becomes the fragment arguments, which onCreate hands to the view-model
         * factory the first time the fragment is created.
         */
        @JvmStatic
        fun newInstance(bundle: Bundle) = NavigationDrawerFragment().also {
            it.arguments = bundle
        }
    }

    /**
     * Both public lateinit fields are set by the inject call in onViewCreated, so reading them
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var pinLockManager: PinLockManager
    lateinit var trackerHelper: MailModuleTracker

    private lateinit var viewModel: NavigationDrawerViewModel
    /**
     * Null when the activity does not implement HostActivityApi; every use goes through ?. so the
     * drawer then just skips host calls.
     */
    private var hostActivityApi: HostActivityApi? = null
    private var accountListFragment: DrawerAccountListFragment? = null

    private lateinit var smartInboxRecyclerView: RecyclerView
    private lateinit var folderRecyclerView: RecyclerView
    private lateinit var smartInboxTitleTextView: TextView
    private lateinit var drawerLockTextView: TextView
    private lateinit var refreshFoldersImageButton: ImageButton
    private lateinit var drawerLockShadowView: View
    private lateinit var foldersVisibilityButton: Button
    private lateinit var premiumRowLayout: ViewGroup
    private lateinit var helpAndFeedbackRowLayout: ViewGroup

    /**
     * Set when the refresh button starts spinning and cleared when a new normal folder list
     * arrives; the animation callbacks read it to decide whether to loop again.
     */
    private var isRefreshFoldersButtonAnimating = false
    /**
     * Reused buffer for getLocalVisibleRect, so scroll events do not allocate a new Rect each
     * time.
     */
    private val scrollBounds = Rect()
    /**
     * Makes the premium row impression tracked at most once until resetPremiumLinkTrackingState
     * clears it.
     */
    private var isPremiumLayoutTracked = false

    /**
     * The initializer reads smartInboxRecyclerView, so if it runs before that field is set in
     * onViewCreated it throws.
     */
    private val smartInboxFoldersRecyclerViewAdapter: NavigationDrawerFolderRecyclerViewAdapter by lazyUnsync {
        NavigationDrawerFolderRecyclerViewAdapter(smartInboxRecyclerView, this::onFolderClicked)
    }
    private val normalFoldersRecyclerViewAdapter: NavigationDrawerFolderRecyclerViewAdapter by lazyUnsync {
        NavigationDrawerFolderRecyclerViewAdapter(folderRecyclerView, this::onFolderClicked)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // First creation passes the arguments from newInstance; after recreation the saved state
        // bundle is passed instead.
        val navigationDrawerViewModelFactory = NavigationDrawerViewModelFactory(this, if (savedInstanceState == null) arguments else savedInstanceState)
        viewModel = ViewModelProvider(this, navigationDrawerViewModelFactory).get(NavigationDrawerViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A safe cast, so a host that does not implement the API leaves the field null instead of
        // crashing.
        hostActivityApi = activity as? HostActivityApi
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.navigation_drawer_fragment, container, false).also {
                // After recreation the child fragment manager may already hold the account list,
                // so it is looked up by tag before a new one is made.
                accountListFragment = childFragmentManager.findFragmentByTag("AccountListFragment") as DrawerAccountListFragment?
                if (accountListFragment == null) {
                    accountListFragment = DrawerAccountListFragment.newInstance(true)
                }
                // Runs replace even for a restored fragment, so the container always ends up with
                // exactly one account list under the same tag.
                accountListFragment?.let { listFragment ->
                    childFragmentManager.beginTransaction()
                            .replace(R.id.accountFragmentContainerFrameLayout, listFragment, "AccountListFragment")
                            .commit()
                }
            }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Injection happens here rather than in onAttach, so pinLockManager and trackerHelper are
        // ready only from this point on, which is before onResume and any click.
        ComponentProvider.getApplicationComponent().inject(this)

        val navigationDrawerNestedScrollView = view.findViewById<NestedScrollView>(R.id.navigationDrawerNestedScroll)
        // Every scroll rechecks whether the premium row is fully on screen; the tracking flag
        // keeps repeated scrolls from sending more than one impression.
        navigationDrawerNestedScrollView.setOnScrollChangeListener { _, _, _, _, _ ->
            if (isPremiumLinkFullyVisible()) {
                trackPremiumLinkIfNotTracked()
            }
        }

        val smartInboxDivider = view.findViewById<View>(R.id.smartInboxDivider)

        smartInboxTitleTextView = view.findViewById<TextView>(R.id.smartInboxTitleTextView).apply {
            setOnClickListener { onSmartInboxTitleClicked() }
        }
        drawerLockShadowView = view.findViewById(R.id.drawerLockShadowView)
        drawerLockTextView = view.findViewById<TextView>(R.id.drawerLockTextView).apply {
            setOnClickListener { onDrawerLockClicked() }
        }
        view.findViewById<ImageButton>(R.id.toolbarSettingsImageButton).apply {
            setOnClickListener { onSettingsClicked(it) }
        }
        view.findViewById<ImageButton>(R.id.manageFoldersImageButton).apply {
            setOnClickListener { onManageFoldersClicked() }
        }
        foldersVisibilityButton = view.findViewById<Button>(R.id.foldersVisibilityButton).apply {
            // The unified account has no see-all-folders toggle, so the button is hidden; update
            // repeats this check after an account change.
            visibility = if (viewModel.isUnifiedAccountId()) View.GONE else View.VISIBLE
            setOnClickListener {
                @Suppress("DEPRECATION")
                viewModel.switchSeeAllFolders()
            }
        }
        val smartInboxTeaserTextView = view.findViewById<TextView>(R.id.smartInboxTeaserTextView).apply {
            setOnClickListener { onSmartInboxTeaserClicked() }
        }
        smartInboxRecyclerView = view.findViewById(R.id.smartInboxNavigationDrawerRecyclerView)
        smartInboxRecyclerView.apply {
            // Both lists sit inside the NestedScrollView and scroll with it instead of on their
            // own.
            isNestedScrollingEnabled = false
            adapter = smartInboxFoldersRecyclerViewAdapter
        }
        folderRecyclerView = view.findViewById(R.id.folderNavigationDrawerRecyclerView)
        folderRecyclerView.apply {
            isNestedScrollingEnabled = false
            adapter = normalFoldersRecyclerViewAdapter
        }

        refreshFoldersImageButton = view.findViewById<ImageButton>(R.id.refreshFoldersImageButton).apply {
            setOnClickListener {
                startAnimatingRefreshFolderButton()
                // getAccount may be null, in which case only the folder reload and tracking run.
                viewModel.getAccount()?.setSpamSettingNextCheck(0L)
                // The reload result arrives through the normal folder observer below, which also
                // stops the spinner.
                viewModel.updateFoldersData()
                trackerHelper.callTracker(MailTrackerSections.FOLDER_REFRESH)
            }
        }

        // Each new normal folder list refreshes the toggle text, ends the refresh animation after
        // its current cycle, and reapplies the selection, because submitList may rebind rows.
        viewModel.getNormalFolderListLiveData().observe(viewLifecycleOwner, Observer {
            foldersVisibilityButton.text = if (viewModel.isShowingAllFolders()) {
                getString(R.string.txtHideFolders)
            } else {
                getString(R.string.txtMoreFolders)
            }
            stopAnimatingRefreshFolderButton()
            normalFoldersRecyclerViewAdapter.submitList(it)
            updateSelectionInAdapter(viewModel.getSelectedFolderId())
        })

        // Collapsed state always shows the title and hides the teaser. Expanded state depends on
        // the list: an empty list with the teaser on shows both title and teaser, an empty list
        // with the teaser off hides both, and a non-empty list shows only the title.
        viewModel.getVirtualFolderListLiveData().observe(viewLifecycleOwner, Observer { list ->
            val isCollapsed = viewModel.isSmartInboxFoldersCollapsed()
            // The arrow drawable is the transition into the current state, e.g. collapsed picks
            // expanded_to_collapsed.
            val newDrawable = if (isCollapsed) {
                R.drawable.checkable_expandcollapse_expanded_to_collapsed
            } else {
                R.drawable.checkable_expandcollapse_collapsed_to_expanded
            }
            setProperArrowDrawable(newDrawable)
            if (isCollapsed) {
                smartInboxTitleTextView.visibility = View.VISIBLE
                smartInboxTeaserTextView.visibility = View.GONE
                // An empty list is submitted rather than the real one, so the adapter holds no
                // rows while the section is collapsed.
                smartInboxFoldersRecyclerViewAdapter.submitList(emptyList())
            } else {
                smartInboxTitleTextView.visibility = if (list.isEmpty() && !viewModel.isTeaserVisible()) View.GONE else View.VISIBLE
                smartInboxTeaserTextView.visibility = if (list.isEmpty() && viewModel.isTeaserVisible()) View.VISIBLE else View.GONE
                smartInboxFoldersRecyclerViewAdapter.submitList(list)
            }
            updateSelectionInAdapter(viewModel.getSelectedFolderId())
            smartInboxRecyclerView.visibility = if (!isCollapsed) View.VISIBLE else View.GONE
            // The divider follows the title's final visibility, so it must be set after the title
            // branch above.
            smartInboxDivider.visibility = if (smartInboxTitleTextView.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        })

        // The footer rows are looked up before updateFooterView, which needs both of them.
        premiumRowLayout = view.findViewById(R.id.premiumRowLayout)
        helpAndFeedbackRowLayout = view.findViewById(R.id.helpAndFeedbackRowLayout)
        updateFooterView()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so turning locking on or off elsewhere shows or hides the lock
        // row and its shadow when the drawer returns.
        val isDrawerLockVisible = pinLockManager.isLockingEnabled()
        drawerLockTextView.visibility = if (isDrawerLockVisible) View.VISIBLE else View.GONE
        drawerLockShadowView.visibility = if (isDrawerLockVisible) View.VISIBLE else View.GONE
    }

    /**
     * getLocalVisibleRect returns false when the row is fully clipped. Otherwise the visible part
     * must be at least the full height, e.g. a 48 px row with 30 px showing returns false.
     */
    fun isPremiumLinkFullyVisible(): Boolean {
        //only add tracking, if the element is fully visible in the view port
        if (premiumRowLayout.getLocalVisibleRect(scrollBounds)) {
            val visibleHeight = scrollBounds.height()
            if (visibleHeight >= premiumRowLayout.height) return true
        }
        return false
    }

    /**
     * Sends the upselling impression once; later calls do nothing until the flag is reset.
     */
    fun trackPremiumLinkIfNotTracked() {
        if (!isPremiumLayoutTracked) {
            isPremiumLayoutTracked = true
            trackerHelper.callTracker(MailTrackerSections.NAVIGATION_DRAWER_UP_SELLING_VIEW,
                "campaign=" + PREMIUM_LINK_NAVDRAWER_CAMPAIGN)
        }
    }

    /**
     * Clears the once-only flag so the next full view of the premium row is tracked again.
     */
    fun resetPremiumLinkTrackingState() {
        isPremiumLayoutTracked = false
    }

    private fun setProperArrowDrawable(newDrawable: Int) {
        // Places the arrow as the end compound drawable and clears the start, top and bottom ones.
        smartInboxTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, newDrawable, 0)
    }

    private fun updateFooterView() {
        // the divider is hidden only when both footer rows are hidden
        var isFooterDividerVisible = true
        // The upselling row is shown only when the view model allows it; otherwise it is hidden.
        val isUpSellingVisible = viewModel.shouldShowUpSelling()
        if (isUpSellingVisible) {
            setUpFooterView(premiumRowLayout, R.drawable.ic_upselling, R.string.navigation_drawer_upselling_title, View.OnClickListener {
                onPremiumClick()
            })
        } else {
            hideFooterView(premiumRowLayout)
        }
        // The help row is shown only when the FAQ link string resource is not empty.
        val faq = requireActivity().getString(R.string.feedback_link_faq)
        if (!StringUtils.isEmpty(faq)) {
            setUpFooterView(helpAndFeedbackRowLayout, R.drawable.ic_help_drawer, R.string.help_and_feedback, View.OnClickListener {
                helpAndFeedbackClick()
            })
        } else {
            hideFooterView(helpAndFeedbackRowLayout)
            // With help hidden, the divider stays only if the upselling row is shown.
            isFooterDividerVisible = isUpSellingVisible
        }

        if (!isFooterDividerVisible) {
            // This path only hides the divider, so the footer needs at least one visible row to
            // keep it.
            requireView().findViewById<View>(R.id.footersDivider).visibility = View.GONE
        }
    }

    /**
     * Footer rows reuse the folder row layout: the icon and text are replaced and the count view
     * is hidden.
     */
    private fun setUpFooterView(rowLayout: ViewGroup, iconRes: Int, textRes: Int, onClickListener: View.OnClickListener?) {
        rowLayout.visibility = View.VISIBLE
        rowLayout.setOnClickListener(onClickListener)
        rowLayout.findViewById<ImageView>(R.id.navigationDrawerFolderImageView).setImageResource(iconRes)
        rowLayout.findViewById<TextView>(R.id.navigationDrawerFolderNameTextView).setText(textRes)
        rowLayout.findViewById<View>(R.id.navigationDrawerCountTextView).visibility = View.GONE
    }

    private fun hideFooterView(rowLayout: ViewGroup) {
        rowLayout.visibility = View.GONE
    }

    private fun onSettingsClicked(settingsImageButton: View?) {
        // The cast assumes the clicked view is the settings ImageButton; its icon plays its
        // animation only when the drawable is Animatable.
        val vectorDrawable = (settingsImageButton as ImageButton).drawable
        if (vectorDrawable is Animatable) {
            vectorDrawable.start()
        }
        // Started for a result so onActivityResult can pick up a purchase made inside settings.
        startActivityForResult(Intent(activity, SettingsActivity::class.java), REQUEST_CODE_SETTINGS)
    }

    private fun onManageFoldersClicked() {
        activity?.let { activity ->
            Intent(activity, FolderManagementActivity::class.java).apply {
                // The folder management screen reads the account under this exact extra key.
                putExtra("FolderManagementActivity.accountId", viewModel.getAccountId())
            }.also {
                activity.startActivity(it)
            }
        }
    }

    private fun onSmartInboxTeaserClicked() {
        val account = viewModel.getAccount()
        val accountUuid = account?.uuid
        // Does nothing when the fragment is detached or no account UUID is known, so no onboarding
        // screen or tracking call happens.
        if (activity != null && accountUuid != null) {
            val context = requireContext()
            val intent = OnboardingActivity.getIntent(context, accountUuid)
            intent.putExtra("info.layer.pcl.campaign", NAV_DRAWER_ONBOARDING_CAMPAIGN)
            startActivity(intent)

            trackerHelper.callTracker(MailTrackerSections.SMART_INBOX_ONBOARDING_DRAWER_ENTRY_CLICK, "campaign=" + NAV_DRAWER_ONBOARDING_CAMPAIGN)
        }
    }

    private fun onPremiumClick() {
        // The try only catches IllegalArgumentException, which is logged verbosely; other
        // exceptions still propagate.
        try {
            val upSellingURL: String? = viewModel.getUpSellingLinkUrl(getString(R.string.upselling_url))
            val activity = activity
            // Needs a host activity that implements UpsellingOttJump and a non-null URL; otherwise
            // the click does nothing and is not tracked.
            if (activity is UpsellingOttJump && upSellingURL != null) {
                activity.ottJump(viewModel.getAccount(), OTTJump(upSellingURL, PREMIUM_LINK_NAVDRAWER_CAMPAIGN, null))
                trackerHelper.callTracker(MailTrackerSections.NAVIGATION_DRAWER_UP_SELLING_CLICK, "campaign=" + PREMIUM_LINK_NAVDRAWER_CAMPAIGN)
            }
        } catch (e: IllegalArgumentException) {
            Timber.v(e, "Error while initiating OTTJump")
        }
    }

    private fun helpAndFeedbackClick() {
        startActivity(Intent(requireContext(), HelpAndFeedbackActivity::class.java))
    }

    private fun onDrawerLockClicked() {
        // The app is locked first, and the PIN screen is shown afterwards through
        // showPinLockIfNeeded, so it sees the locked state.
        pinLockManager.setLocked()
        trackerHelper.callTracker(MailTrackerSections.MAILVIEW_LOCK_APP)
        pinLockManager.showPinLockIfNeeded(activity)
    }

    private fun onSmartInboxTitleClicked() {
        // The toggle runs first, so the state read afterwards picks the tracking section for the
        // new state, e.g. expanded becomes collapsed and is tracked as a collapse.
        viewModel.switchCollapseVirtualFolders()
        // The source shows whether the teaser, not a folder list, is on display at click time.
        val campaign = "source=" + if (viewModel.isTeaserVisible()) "si_disabled" else "si_enabled"
        val trackerSection = if (viewModel.isSmartInboxFoldersCollapsed()) {
            MailTrackerSections.NAVIGATION_DRAWER_SMART_INBOX_COLLAPSE
        } else {
            MailTrackerSections.NAVIGATION_DRAWER_SMART_INBOX_EXPAND
        }
        trackerHelper.callTracker(trackerSection, campaign)
    }

    private fun startAnimatingRefreshFolderButton() {
        // The guard keeps repeated taps during a refresh from registering more animation
        // callbacks.
        if (!isRefreshFoldersButtonAnimating) {
            isRefreshFoldersButtonAnimating = true
            refreshFoldersImageButton.drawable?.also { vectorDrawable ->
                animateDrawable(vectorDrawable)
            }
        }
    }

    /**
     * Each branch starts the drawable and registers a callback that restarts it at the end of each
     * cycle while the flag is set, and removes itself once the flag is cleared. Drawables of any
     * other type do not animate, but the flag still stays set until the next normal folder list
     * arrives.
     */
    private fun animateDrawable(vectorDrawable: Drawable) {
        when {
            vectorDrawable is AnimatedVectorDrawableCompat -> {
                vectorDrawable.start()
                vectorDrawable.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                    override fun onAnimationEnd(drawable: Drawable?) {
                        super.onAnimationEnd(drawable)
                        if (isRefreshFoldersButtonAnimating) {
                            vectorDrawable.start()
                        } else {
                            vectorDrawable.unregisterAnimationCallback(this)
                        }
                    }
                })
            }
            // The platform AnimatedVectorDrawable only offers animation callbacks from API 23, so
            // older devices use just the compat branch.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && vectorDrawable is AnimatedVectorDrawable -> {
                vectorDrawable.start()
                vectorDrawable.registerAnimationCallback(object : Animatable2.AnimationCallback() {
                    override fun onAnimationEnd(drawable: Drawable?) {
                        super.onAnimationEnd(drawable)
                        if (isRefreshFoldersButtonAnimating) {
                            vectorDrawable.start()
                        } else {
                            vectorDrawable.unregisterAnimationCallback(this)
                        }
                    }
                })
            }
        }
    }

    private fun stopAnimatingRefreshFolderButton() {
        // Does not stop the drawable at once; the running cycle ends and the callback then
        // unregisters itself.
        isRefreshFoldersButtonAnimating = false
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Only results from the settings request that carry data are handled.
        if (requestCode == REQUEST_CODE_SETTINGS && intent != null) {
            val result = intent.getBooleanExtra("iap_success", false)
            val purchaseToken = intent.getStringExtra("iap_purchase_token")
            val campaign = intent.getStringExtra("iap_campaign")
            val productId = intent.getStringExtra("iap_sku")

            // All of these are needed: a success flag, a non-empty token and campaign, and a
            // non-null product id, which may be empty. The drawer closes before the confirmation
            // screen opens.
            if (result && purchaseToken != null && purchaseToken.isNotEmpty() &&
                    campaign != null && campaign.isNotEmpty() && productId != null) {
                hostActivityApi?.closeDrawer()
                startActivity(CheckMarkActivity.getIntent(activity, purchaseToken, campaign, productId))
            }
        }
    }

    /**
     * Only stores the id in the view model; the adapters show it once an observer calls
     * updateSelectionInAdapter.
     */
    fun setSelectedFolder(newSelectedFolderId: Long) {
        viewModel.setSelectedFolderId(newSelectedFolderId)
    }

    /**
     * The same id goes to both adapters, since a folder id belongs to at most one of the two lists
     * shown.
     */
    private fun updateSelectionInAdapter(newSelectedFolderId: Long) {
        smartInboxFoldersRecyclerViewAdapter.selectionTracker.setSelection(newSelectedFolderId)
        normalFoldersRecyclerViewAdapter.selectionTracker.setSelection(newSelectedFolderId)
    }

    /**
     * Rebinds the view model to the new account, then redoes the view state that is not driven by
     * observers: the folder toggle and the footer rows.
     */
    fun update(newAccountId: Long) {
        viewModel.updateAfterAccountChange(newAccountId)
        foldersVisibilityButton.visibility = if (viewModel.isUnifiedAccountId()) View.GONE else View.VISIBLE
        updateFooterView()
    }

    /*
    Listener of the recyclerview when folder has been clicked
    * */

    override fun onFolderClicked(folderId: Long) {
        // The drawer closes on every folder click, before the selection checks below.
        hostActivityApi?.let {
            if (it.isDrawerOpened()) {
                it.closeDrawer()
            }
        }

        val smartInboxTracker = smartInboxFoldersRecyclerViewAdapter.selectionTracker
        val normalFolderTracker = normalFoldersRecyclerViewAdapter.selectionTracker
        if (smartInboxTracker.isSelected(folderId) && normalFolderTracker.isSelected(folderId)) return

        // The orders folder id may be null when the account has none; a match opens
        // MyOrdersActivity with the account id instead of changing the mail list.
        val folderOrdersId = viewModel.getFolderIdFor(MyOrdersActivity.ORDERS)
        if (folderOrdersId != null && folderId == folderOrdersId) {
            activity?.also {
                val myOrdersActivityIntent = Intent(it, MyOrdersActivity::class.java).apply {
                    putExtra("accountId", viewModel.getAccountId())
                }
                it.startActivity(myOrdersActivityIntent)
            }
        } else {
            // Reaches the main fragment only when it implements FolderSelectedListener; tracking
            // runs either way.
            getFolderSelectedListener()?.onFolderSelected(folderId)
            trackFolderSelection(folderId)
        }
    }

    private fun getFolderSelectedListener(): FolderSelectedListener? = hostActivityApi?.getCurrentMainFragment() as? FolderSelectedListener

    private fun trackFolderSelection(folderId: Long) {
        // For the unified account, every folder is tracked as its inbox.
        if (viewModel.isUnifiedAccountId()) {
            // The unified account is tracked under its own account id, not the current one.
            trackerHelper.trackMailList(FolderHelper.INBOX, NavigationDrawerViewModel.UNIFIED_ACCOUNT_ID)
        } else {
            // A normal folder type is looked up first, and virtual folders are tried only when
            // none is found; an id matching neither is not tracked.
            val normalFolderType = viewModel.getNormalFolderTypeFor(folderId)
            if (normalFolderType != null) {
                trackerHelper.trackMailList(normalFolderType, viewModel.getAccountId())
            } else {
                val virtualFolderType = viewModel.getVirtualFolderTypeFor(folderId)
                if (virtualFolderType != null) {
                    trackerHelper.trackMailList(virtualFolderType, viewModel.getAccountId())
                    val trackerSection = MailTrackerSections.SMART_SERVICE_CATEGORY_CLICK
                    // Any virtual folder type not mapped in getPixelLabelForCategory throws here,
                    // and nothing in this path catches it, so it escapes onFolderClicked.
                    val label = getPixelLabelForCategory(virtualFolderType)
                    val trackerParameters = String.format("smartcategory=%s", label)
                    trackerHelper.callTracker(trackerSection, trackerParameters)
                }
            }
        }
    }

    /**
     * Maps the four virtual folder type codes handled here to the smartcategory tracking label and
     * throws IllegalArgumentException for any other code.
     */
    private fun getPixelLabelForCategory(folderType: Int): String {
        return when (folderType) {
            12 -> "general"
            10 -> "newsletter"
            14 -> "socialmedia"
            13 -> "conversation"
            else -> throw IllegalArgumentException("Unexpected folderType: $folderType")
        }
    }

}
