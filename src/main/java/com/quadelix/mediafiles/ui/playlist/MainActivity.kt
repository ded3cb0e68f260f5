/*
 * Main screen that lists the folders and media files of device storage and acts on them.
 * MainViewModel publishes the folder load state and a title/subtitle pair as LiveData; these are
 * observed here and pushed into PlaylistAdapter and the toolbar. Adapter clicks either go back to
 * the view model to open a folder or open a file, sometimes after an interstitial ad. The options
 * menu reads and writes AppSettings, and most changes reload the folder. Billing and ads start
 * only once read storage permission is held. Deletion takes a different path per SDK level, and
 * pendingFiles carries the files across permission and folder picker round trips.
 */
package com.quadelix.mediafiles.ui.playlist

import playlist.PlaylistAdapter
import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import app.billing.AdStatus
import app.billing.AppSettings
import app.billing.BillingManager
import app.billing.SkuState
import com.android.billingclient.api.SkuDetails
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.quadelix.mediafiles.App
import com.quadelix.mediafiles.R
import com.quadelix.mediafiles.entities.FileSort
import com.quadelix.mediafiles.entities.MediaType
import com.quadelix.mediafiles.entities.OpenIn
import databinding.ActivityMainBinding
import databinding.DialogPrivacyBinding
import donate.DonateDialog
import extension.permissionsBuilder
import logging.Logger
import permission.PermissionUtils
import preference.PreferenceHelper
import request.PermissionRequest
import status.PermissionStatus
import app.media.state.LoadState
import app.mediainfo.AdUtil
import app.mediainfo.AsyncMetaRetriever
import app.mediainfo.IntentHelper
import app.mediainfo.MediaFileFilter
import app.mediainfo.StorageUtils
import app.mediainfo.ToastHelper
import app.mediainfo.ViewHelper
import app.playlist.MainViewModel
import java.io.File

/**
 * Shortcut to the App companion, used for the television flag and the application context.
 */
private val appCompanion: App.Companion = App.Companion

/**
 * As a DonateDialog.Listener, this activity supplies the SKU list, donation total and ad status to
 * the dialog and forwards purchase clicks. All of these go through billingManager and fall back to
 * an empty list, zero or NO_ADS until billing has been created.
 */
class MainActivity : BaseActivity<ActivityMainBinding, MainViewModel>(),
    DonateDialog.Listener {

	override val viewModel: MainViewModel by viewModels()

	/**
	 * Created in setupAdapter during onCreate, before observeViewModel, because onFilesChanged
	 * uses it as soon as LiveData delivers a value.
	 */
	private lateinit var videoFilesAdapter: PlaylistAdapter
	/**
	 * Started in onCreate before the adapter is built, because the adapter receives it. It is
	 * reset and its info cache cleared on refresh and in onDestroy.
	 */
	private lateinit var asyncMetaRetriever: AsyncMetaRetriever

	private var billingManager: BillingManager? = null
	/**
	 * Set to true only at the end of the ad status callback in initBilling. Until then
	 * refreshAdsState never loads an interstitial.
	 */
	private var isBillingReady: Boolean = false

	private var isTablet: Boolean = false
	private var interstitialAd: InterstitialAd? = null
	private var bannerAd: AdView? = null

	/**
	 * Work to run after an interstitial is dismissed or fails to show. showInterstitialThen sets
	 * it to open the clicked file.
	 */
	private var pendingAdAction: Runnable? = null
	/**
	 * Set to true when a file was opened without an ad and to false when an ad is shown. It is
	 * saved and restored across recreation.
	 */
	private var fullscreenAdPending: Boolean = false

	/**
	 * Created and registered at most once, while waiting for the MobileAds initialization
	 * broadcast. It is unregistered in onDestroy.
	 */
	private var mobileAdsReceiver: BroadcastReceiver? = null

	override fun getLayoutId(): Int = R.layout.activity_main

	override fun getSkuList(): List<SkuState> = billingManager?.skuList ?: emptyList()
	override fun getDonationTotal(): Int = billingManager?.donationTotal ?: 0

	override fun getAdStatus(): AdStatus = billingManager?.adStatus ?: AdStatus.NO_ADS

	override fun onSkuClicked(skuDetails: SkuDetails) {
		billingManager?.launchPurchaseFlow(this, skuDetails)
	}

	/**
	 * The content view and binding are set up before setupAdapter, setupToolbarListeners and
	 * observeViewModel, which all use the binding. setupAdapter must come before observeViewModel.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// The stored orientation is applied only when not on a television. There the orientation
		// menu is hidden.
		if (!appCompanion.isTelevision) {
			when (AppSettings.screenOrientation) {
				// The orientation is assigned only when it differs from the requested one. Any
				// other stored value leaves the orientation untouched.
				ActivityInfo.SCREEN_ORIENTATION_SENSOR -> if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
					requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
				}
				ActivityInfo.SCREEN_ORIENTATION_USER -> if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_USER) {
					requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
				}
				else -> {
				}
			}
		}

		val binding = ActivityMainBinding.inflate(layoutInflater)
		setContentView(binding.root)
		initBinding(binding)
		binding.lifecycleOwner = this
		binding.viewModel = viewModel
		isTablet = resources.getBoolean(R.bool.isTablet)

		setSupportActionBar(binding.toolbarPlaylist)

		// Built on the application context rather than the activity.
		asyncMetaRetriever = AsyncMetaRetriever(appCompanion.appContext)
		asyncMetaRetriever.start()

		setupAdapter()
		setupToolbarListeners()
		observeViewModel()

		ViewHelper.INSTANCE.hideKeyboard(this)

		// The dialog appears only when billing is unavailable and the policy has not been shown
		// before.
		showPrivacyPolicyDialog()
	}

	private fun setupToolbarListeners() {
		binding.toolbarPlaylist.setNavigationOnClickListener { onBackPressed() }

		// The FAB passes true, so a permanently denied permission opens the app settings. The
		// automatic request in onStart passes false and does not.
		binding.fab.setOnClickListener {
			requestReadStorage(true)
		}
	}

	private fun observeViewModel() {
		viewModel.folders.observe(this, ::onFilesChanged)
		viewModel.title.observe(this, ::onTitleChanged)
	}

	/**
	 * Loading and success states both replace the list; a loading state with no data clears it.
	 * Other states are ignored and the previous list stays. Any open selection action mode is
	 * ended before the list changes.
	 */
	private fun onFilesChanged(state: LoadState<List<File>>) {
		if (state.isLoading || state.isSuccess) {
			videoFilesAdapter.finishActionMode()
			videoFilesAdapter.submitList(state.dataOrNull)
			// An empty or null list also forces a full rebind of the adapter.
			if (state.dataOrNull.isNullOrEmpty()) {
				videoFilesAdapter.notifyDataSetChanged()
			}
		}
	}

	/**
	 * The first element of the pair becomes the toolbar title and the second the subtitle. Marquee
	 * scrolling is re-enabled after every change.
	 */
	private fun onTitleChanged(titleState: Pair<CharSequence?, CharSequence?>) {
		supportActionBar?.let {
			it.title = titleState.first
			it.subtitle = titleState.second
		}
		ViewHelper.INSTANCE.enableMarqueeTitles(binding.toolbarPlaylist)
	}

	/**
	 * The callback receives the current AdStatus. NO_ADS destroys and detaches the banner and
	 * drops both ads. Any other status creates the banner only if none exists, then starts ad
	 * initialization. Either branch ends by marking billing ready.
	 */
	private fun initBilling() {
		billingManager = BillingManager(this, lifecycleScope) { adStatus ->
			if (adStatus == AdStatus.NO_ADS) {
				bannerAd?.let {
					it.destroy()
					binding.adViewWrapper.removeView(it)
				}
				interstitialAd = null
				bannerAd = null
			} else {
				if (bannerAd == null) {
					bannerAd = AdUtil.createBannerAdView(
						this,
						binding.adViewWrapper,
						binding.root,
						resources.configuration.orientation,
						"ca-app-pub-0000000000000000/0000000000",
						windowManager
					)
				}

				initMobileAds() // ads enabled
			}

			isBillingReady = true
		}
	}

	private fun refreshAdsState() {
		// An interstitial is requested only when billing is ready, ads are enabled, MobileAds is
		// initialized and no ad is already held. Because showing an ad clears interstitialAd,
		// calling this from onResume fetches the next one. The result arrives in
		// interstitialLoadCallback.
		if (isBillingReady && getAdStatus() != AdStatus.NO_ADS && AdUtil.isMobileAdsInitialized() && interstitialAd == null) {
			InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000001", AdRequest.Builder().build(), interstitialLoadCallback)
		}
	}

	/**
	 * If MobileAds is already initialized, the banner and interstitial are loaded at once.
	 * Otherwise a receiver is registered for the initialization broadcast and user consent is
	 * requested; the receiver then runs the same two loads. The null check keeps a second receiver
	 * from being registered.
	 */
	private fun initMobileAds() {
		if (AdUtil.isMobileAdsInitialized()) {
			attachBannerAd()
			refreshAdsState()
		} else if (mobileAdsReceiver == null) {
			mobileAdsReceiver = object : BroadcastReceiver() {
				override fun onReceive(context: Context, intent: Intent?) {
					if (intent?.action == AdUtil.mobileAdsInitializedKey) {
						Logger.log("MobileAds INTENT_MOBILE_ADS_INITIALIZED ${System.currentTimeMillis()}")
						attachBannerAd()
						refreshAdsState()
					}
				}
			}
			StorageUtils.registerReceiver(this, mobileAdsReceiver!!, AdUtil.mobileAdsInitializedKey)
			AdUtil.requestUserConsent(this)
		}
	}

	/**
	 * Rebuilds every check mark from AppSettings each time the menu is created, so the menu always
	 * mirrors the stored settings.
	 */
	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.menu_main, menu)

		val storageItem = menu.findItem(R.id.menu_storage)
		// The storage chooser is made visible only when there is more than one root folder.
		if (viewModel.rootFolders.size > 1) {
			storageItem.isVisible = true
		}

		// This array is indexed by FileSort.ordinal, so its order must match the order of
		// FileSort's constants. A constant with an ordinal above 3 would throw.
		val fileSortItems = arrayOf(
			menu.findItem(R.id.menu_sort_name),
			menu.findItem(R.id.menu_sort_name_desc),
			menu.findItem(R.id.menu_sort_date),
			menu.findItem(R.id.menu_sort_date_desc)
		)
		fileSortItems[AppSettings.fileSort.ordinal].isChecked = true

		val mediaTypes: Array<MediaType> = AppSettings.mediaTypes
		menu.findItem(R.id.menu_media_types_video).isChecked = mediaTypes.contains(MediaType.VIDEO)
		menu.findItem(R.id.menu_media_types_audio).isChecked = mediaTypes.contains(MediaType.AUDIO)
		menu.findItem(R.id.menu_media_types_image).isChecked = mediaTypes.contains(MediaType.IMAGE)

		// The back action setting is a boolean, so exactly one of the two back items is checked.
		val backBtnId =
			if (AppSettings.backBtnPreviousFolder) R.id.menu_pls_back_action_previous_folder else R.id.menu_pls_back_action_default
		menu.findItem(backBtnId).isChecked = true

		if (!BillingManager.isBillingAvailable(this)) {
			menu.findItem(R.id.support).isVisible = false
		}

		menu.findItem(R.id.menu_pls_nomedia).isChecked = AppSettings.noMediaScan
		menu.findItem(R.id.menu_scan_android_folder).isChecked = AppSettings.scanAndroidFolder

		val openInDefaultAppItem =
			if (AppSettings.openIn == OpenIn.DEFAULT_APP) R.id.menu_open_in_default_app else R.id.menu_open_in_always_ask
		menu.findItem(openInDefaultAppItem).isChecked = true

		// A second place where billing can start: storage permission is held and no manager exists
		// yet.
		if (StorageUtils.hasStoragePermission(this, true) && billingManager == null) {
			initBilling()
		}

		if (!appCompanion.isTelevision) {
			when (AppSettings.screenOrientation) {
				ActivityInfo.SCREEN_ORIENTATION_SENSOR -> menu.findItem(R.id.menu_pls_orientation_sensor).isChecked =
					true
				ActivityInfo.SCREEN_ORIENTATION_USER -> menu.findItem(R.id.menu_pls_orientation_user).isChecked =
					true
				else -> {
				}
			}
		} else {
			// On television the whole orientation submenu is hidden.
			menu.findItem(R.id.menu_pls_orientation).isVisible = false
		}

		menu.findItem(R.id.menu_pls_start_with_last_folder).isChecked = AppSettings.startLastFolder

		// A nightMode value outside these three leaves every theme item unchecked.
		when (AppSettings.nightMode) {
			MODE_NIGHT_FOLLOW_SYSTEM -> menu.findItem(R.id.theme_mode_system).isChecked = true
			MODE_NIGHT_NO -> menu.findItem(R.id.them_mode_light).isChecked = true
			MODE_NIGHT_YES -> menu.findItem(R.id.them_mode_dark).isChecked = true
			else -> {}
		}

		return true
	}

	/**
	 * Releases the metadata retriever, billing connection, ads receiver and banner that this
	 * activity set up.
	 */
	override fun onDestroy() {
		super.onDestroy()
		asyncMetaRetriever.reset()
		asyncMetaRetriever.clearInfoCache()
		billingManager?.close()
		mobileAdsReceiver?.let {
			StorageUtils.unregisterReceiver(this, it)
		}
		bannerAd?.destroy()
	}

	override fun onPause() {
		super.onPause()
		bannerAd?.pause()
	}

	/**
	 * Resuming also retries loading an interstitial, since one is consumed by each show and none
	 * is held after a failed load.
	 */
	override fun onResume() {
		super.onResume()
		bannerAd?.resume()
		refreshAdsState()
	}

	/**
	 * pendingFiles is saved so that a delete waiting for write permission or the folder picker
	 * survives activity recreation.
	 */
	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putBoolean(ARG_SHOW_FULLSCREEN_AD_KEY, fullscreenAdPending)
		outState.putSerializable(ARG_DELETE_REQUEST_WRITE_FILES_KEY, pendingFiles)
	}

	override fun onRestoreInstanceState(savedInstanceState: Bundle) {
		super.onRestoreInstanceState(savedInstanceState)
		fullscreenAdPending = savedInstanceState.getBoolean(ARG_SHOW_FULLSCREEN_AD_KEY)
		// The safe cast turns a missing or mismatched value into null, which means no delete is
		// pending.
		pendingFiles = savedInstanceState.getSerializable(ARG_DELETE_REQUEST_WRITE_FILES_KEY) as? Array<File>
	}

	override fun onStop() {
		super.onStop()
	}

	/**
	 * Permission is checked on every start so the binding flag follows changes made in system
	 * settings. The first folder load happens only while the load state is still initial, so
	 * returning to the screen does not reload.
	 */
	override fun onStart() {
		super.onStart()

		val hasReadStoragePermission = StorageUtils.hasStoragePermission(this, true)
		binding.hasStoragePermission = hasReadStoragePermission

		if (hasReadStoragePermission) {
			if (viewModel.folders.value?.isInitial == true) {
				viewModel.openFolder()
			}
			if (billingManager == null) {
				// init billing after read permission granted
				initBilling()
			}
		} else {
			// Without permission a request is made, but a permanent denial here does not redirect
			// to settings.
			requestReadStorage(false)
		}
	}

	/**
	 * Each branch stores the choice in AppSettings and updates the check mark. Branches that
	 * change which files are listed, or their order, call openFolder to reload the current folder.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.them_mode_light -> {
				applyThemeMode(item, MODE_NIGHT_NO)
				return true
			}

			R.id.them_mode_dark -> {
				applyThemeMode(item, MODE_NIGHT_YES)
				return true
			}

			R.id.theme_mode_system -> {
				applyThemeMode(item, MODE_NIGHT_FOLLOW_SYSTEM)
				return true
			}

			R.id.menu_pls_start_with_last_folder -> {
				// Toggles the stored flag and mirrors it in the check mark. No reload is needed
				// because it only affects a later start.
				val alwaysOpenLast = !AppSettings.startLastFolder
				item.isChecked = alwaysOpenLast
				AppSettings.startLastFolder = alwaysOpenLast
				return true
			}

			R.id.menu_pls_orientation_user -> {
				AppSettings.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
				item.isChecked = true
				if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_USER) {
					requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
				}
				return true
			}

			R.id.menu_pls_orientation_sensor -> {
				AppSettings.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
				item.isChecked = true
				if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
					requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
				}
				return true
			}

			R.id.menu_open_in_default_app -> {
				AppSettings.openIn = OpenIn.DEFAULT_APP
				item.isChecked = true
				return true
			}

			R.id.menu_open_in_always_ask -> {
				AppSettings.openIn = OpenIn.ALWAYS_ASK
				item.isChecked = true
				return true
			}

			R.id.menu_pls_back_action_default -> {
				AppSettings.backBtnPreviousFolder = false
				item.isChecked = true
				return true
			}

			R.id.menu_pls_back_action_previous_folder -> {
				AppSettings.backBtnPreviousFolder = true
				item.isChecked = true
				return true
			}

			R.id.menu_pls_nomedia -> {
				// Toggles whether .nomedia folders are scanned and reloads so the listing reflects
				// it.
				val showNoMedia = !AppSettings.noMediaScan
				item.isChecked = showNoMedia
				AppSettings.noMediaScan = showNoMedia
				viewModel.openFolder()
				return true
			}

			R.id.menu_scan_android_folder -> {
				AppSettings.scanAndroidFolder = !AppSettings.scanAndroidFolder
				item.isChecked = AppSettings.scanAndroidFolder
				viewModel.openFolder()
				return true
			}

			R.id.menu_refresh -> {
				// Clearing the metadata cache before the forced reload makes the items fetch fresh
				// info.
				asyncMetaRetriever.reset()
				asyncMetaRetriever.clearInfoCache()
				viewModel.openFolder(force = true)
				return true
			}

			R.id.menu_sort_name -> {
				item.isChecked = true
				AppSettings.fileSort = FileSort.NAME_ASC
				viewModel.openFolder()
				return true
			}

			R.id.menu_sort_name_desc -> {
				item.isChecked = true
				AppSettings.fileSort = FileSort.NAME_DESC
				viewModel.openFolder()
				return true
			}

			R.id.menu_sort_date -> {
				item.isChecked = true
				AppSettings.fileSort = FileSort.DATE_ASC
				viewModel.openFolder()
				return true
			}

			R.id.menu_sort_date_desc -> {
				item.isChecked = true
				AppSettings.fileSort = FileSort.DATE_DESC
				viewModel.openFolder()
				return true
			}

			R.id.menu_storage -> {
				// The labels are built in rootFolders order, so the index picked in the dialog
				// maps straight back to a root folder in onStorageSelected.
				val storages = viewModel.rootFolders.map { StorageUtils.getStorageLabel(appCompanion.appContext, it) }.toTypedArray()
				val alert = AlertDialog.Builder(this)
					.setTitle(getString(R.string.menu_pls_storage))
					.setItems(storages, ::onStorageSelected)
					.create()
				alert.show()
				return true
			}

			R.id.menu_media_types_audio -> {
				// toggleMediaType returns whether the type is included afterwards. The folder
				// reloads only when that differs from the shown check mark, so a toggle that
				// leaves the state unchanged does nothing visible.
				val isAdded = AppSettings.toggleMediaType(MediaType.AUDIO)
				if (item.isChecked != isAdded) {
					item.isChecked = isAdded
					viewModel.openFolder()
				}
				return true
			}

			R.id.menu_media_types_image -> {
				val isAdded = AppSettings.toggleMediaType(MediaType.IMAGE)
				if (item.isChecked != isAdded) {
					item.isChecked = isAdded
					viewModel.openFolder()
				}
				return true
			}

			R.id.menu_media_types_video -> {
				val isAdded = AppSettings.toggleMediaType(MediaType.VIDEO)
				if (item.isChecked != isAdded) {
					item.isChecked = isAdded
					viewModel.openFolder()
				}
				return true
			}

			R.id.rate -> {
				IntentHelper.INSTANCE.rateApp(this)
				return true
			}

			R.id.share -> {
				IntentHelper.INSTANCE.shareText(this)
				return true
			}

			R.id.support -> {
				val dialog = DonateDialog.newInstance()
				dialog.show(supportFragmentManager, DonateDialog.TAG)
				return true
			}

			R.id.menu_privacy -> {
				IntentHelper.INSTANCE.openPolicy(this)
				return true
			}

			R.id.menu_exit -> {
				// Calls the superclass directly, bypassing this class's onBackPressed, so Exit
				// never just steps up one folder.
				super.onBackPressed()
				return true
			}

			else -> return super.onOptionsItemSelected(item)
		}
	}

	/**
	 * i is the position in the storage label list, which has the same order as rootFolders.
	 */
	private fun onStorageSelected(di: DialogInterface, i: Int) {
		val folder = viewModel.rootFolders[i]
		viewModel.openFolder(folder)
	}

	/**
	 * With the previous-folder setting on and not at the root, back opens the parent folder. If
	 * the current folder or its parent is null, back does nothing.
	 */
	override fun onBackPressed() {
		if (AppSettings.backBtnPreviousFolder && !viewModel.isAtRoot) {
			viewModel.currentFolder?.parentFile?.let {
				viewModel.openFolder(it)
			}
		} else {
			super.onBackPressed()
		}
	}

	/**
	 * Holds the loaded ad and clears the field when the ad is shown, dismissed or fails to show,
	 * so each ad is used at most once. Dismissal and show failure both run pendingAdAction, so the
	 * file still opens. A failed load leaves the field null for the next refreshAdsState.
	 */
	private val interstitialLoadCallback = object : InterstitialAdLoadCallback() {
		override fun onAdLoaded(loadedAd: InterstitialAd) {
			super.onAdLoaded(loadedAd)
			interstitialAd = loadedAd
			interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
				override fun onAdDismissedFullScreenContent() {
					super.onAdDismissedFullScreenContent()
					interstitialAd = null
					pendingAdAction?.run()
				}

				override fun onAdFailedToShowFullScreenContent(adError: AdError) {
					super.onAdFailedToShowFullScreenContent(adError)
					interstitialAd = null
					pendingAdAction?.run()
				}

				override fun onAdShowedFullScreenContent() {
					super.onAdShowedFullScreenContent()
					interstitialAd = null
				}
			}
		}

		override fun onAdFailedToLoad(loadAdError: LoadAdError) {
			super.onAdFailedToLoad(loadAdError)
		}
	}

	/**
	 * Shows the loaded interstitial ad and opens the file after it, or opens the file right away.
	 */
	private fun showInterstitialThen(file: File) {
		if (interstitialAd != null) {
			// Replaces any earlier pending action, so only the latest clicked file opens after the
			// ad.
			pendingAdAction = Runnable { openFileAfterAd(file) }

			fullscreenAdPending = false
			interstitialAd?.show(this)
		} else {
			fullscreenAdPending = true
			openFile(file)
		}
	}

	private fun openFileAfterAd(file: File) {
		openFile(file)
	}

	/**
	 * A null URI is ignored. With ALWAYS_ASK the view intent is wrapped in a chooser. If no
	 * activity can handle it, IntentHelper offers a player app for the file's media type.
	 */
	private fun openFileWithIntent(uri: Uri?, type: MediaType) {
		if (uri != null) {
			try {
				var intent = Intent(Intent.ACTION_VIEW, uri)

				if (AppSettings.openIn == OpenIn.ALWAYS_ASK) {
					intent = Intent.createChooser(intent, null)
				}

				startActivity(intent)
			} catch (e: ActivityNotFoundException) {
				e.printStackTrace()
				IntentHelper.INSTANCE.openPlayerApp(this, type)
			}
		}
	}

	/**
	 * getMediaContentUri both returns a URI and takes a callback. Both paths end in
	 * openFileWithIntent with the media type from MediaFileFilter.
	 */
	private fun openFile(file: File) {
		val uri = StorageUtils.getMediaContentUri(this, file) {
			openFileWithIntent(it, MediaFileFilter.getMediaType(file))
		}
		openFileWithIntent(uri, MediaFileFilter.getMediaType(file))
	}

	/**
	 * If a LARGE_BANNER fails to load, the banner is recreated at a smaller size and loaded again.
	 * A failure at any other size hides the wrapper. Sizes are compared by their string form. A
	 * successful load makes the wrapper visible again.
	 */
	private val bannerAdListener = object : AdListener() {
		override fun onAdFailedToLoad(loadAdError: LoadAdError) {
			super.onAdFailedToLoad(loadAdError)
			bannerAd?.let {
				if (it.adSize?.toString() == AdSize.LARGE_BANNER.toString()) {
					// try smaller
					bannerAd = AdUtil.recreateBannerAdView(
						this@MainActivity,
						it,
						binding.adViewWrapper,
						binding.root,
						resources.configuration.orientation,
						windowManager,
						null,
						false
					)
					attachBannerAd()
				} else {
					binding.adViewWrapper.visibility = View.GONE
				}
			}
		}

		override fun onAdLoaded() {
			binding.adViewWrapper.visibility = View.VISIBLE
		}
	}

	private fun attachBannerAd() {
		bannerAd?.let {
			AdUtil.loadBannerAd(it, bannerAdListener)
		}
	}

	/**
	 * Results are checked in order: granted, rationale needed, permanently denied, then denied. A
	 * grant marks the binding, loads the folder and starts billing. The rationale dialog's OK
	 * repeats the same request with the same flag. The listener removes itself after one result,
	 * so repeated requests do not stack listeners.
	 */
	private fun requestReadStorage(showSettingsOnDeny: Boolean) {
		val request = permissionsBuilder(Manifest.permission.READ_EXTERNAL_STORAGE).createHandler()
		request.addListener(object : PermissionRequest.Listener {
			override fun onPermissionsResult(result: List<PermissionStatus>) {
				if (PermissionUtils.isGranted(result)) {
					binding.hasStoragePermission = true
					viewModel.openFolder()
					initBilling()
				} else if (PermissionUtils.shouldShowRationale(result)) {
					AlertDialog.Builder(this@MainActivity)
						.setTitle(R.string.permission_storage)
						.setMessage(R.string.permission_storage_read_needed_for)
						.setPositiveButton(android.R.string.ok) { _, _ ->
							requestReadStorage(showSettingsOnDeny)
						}
						.show()
				} else if (PermissionUtils.isPermanentlyDenied(result)) {
					if (showSettingsOnDeny) {
						IntentHelper.INSTANCE.openAppSettings(this@MainActivity)
					}
				} else if (PermissionUtils.isDenied(result)) {
					ToastHelper.INSTANCE.showShort(
						this@MainActivity,
						R.string.permission_storage_not_granted_can_not_access_media
					)
				}
				request.removeListener(this)
			}
		})
		request.send()
	}

	/**
	 * Receives the outcome of the MediaStore delete request, which is launched only on Android R
	 * and later. The folder reloads only when the user confirmed.
	 */
	private val deleteRequestLauncher = registerForActivityResult(
		ActivityResultContracts.StartIntentSenderForResult()
	) { result ->
		if (result.resultCode == Activity.RESULT_OK) { viewModel.openFolder() }
	}

	/**
	 * Receives the folder picked in the document tree picker that requestSdCardAccess launches.
	 * pendingFiles is cleared at the end whatever the result, so a cancelled pick drops the
	 * delete.
	 */
	private val openTreeLauncher = registerForActivityResult(
		ActivityResultContracts.StartActivityForResult()
	) { result ->
		if (result.resultCode == Activity.RESULT_OK) {
			val uri = result.data?.data ?: return@registerForActivityResult

			// save uri for root folder of currently opened folder
			PreferenceHelper.defaultPreference(this)
				.edit()
				.putString("tree_uri_" + viewModel.findRootOfCurrent().absolutePath, uri.toString())
				.apply()

			// An old persisted grant whose tree has the same display name as the picked one is
			// released before the new URI is persisted. Only tree names are compared, not full URIs.
			val clickedFolder = DocumentFile.fromTreeUri(this, uri)
			if (clickedFolder != null) {
				for (persistedUriPermission in contentResolver.persistedUriPermissions) {
					val persistedFolder = DocumentFile.fromTreeUri(this, persistedUriPermission.uri)
					val clickedFolderName = clickedFolder.name
					if (clickedFolderName != null && persistedFolder != null && clickedFolderName == persistedFolder.name) {
						// revoke old permission
						contentResolver.releasePersistableUriPermission(
							persistedUriPermission.uri,
							Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						)
						break
					}
				}
			}

			// The grant is persisted with read and write flags before the pending files are
			// deleted through the document API.
			contentResolver.takePersistableUriPermission(
				uri,
				Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
			)
			releaseTreeUrisAndDeleteFiles()
		}
		pendingFiles = null
	}

	/**
	 * Files awaiting deletion while a permission dialog or the tree picker is open. Null means no
	 * delete is pending.
	 */
	private var pendingFiles: Array<File>? = null

	/**
	 * A grant deletes the pending files. A permanent denial always opens app settings. A plain
	 * denial shows a toast and drops the pending files. The rationale dialog keeps them and asks
	 * again on OK. The listener removes itself after one result.
	 */
	private fun requestWriteStorage() {
		val request = permissionsBuilder(Manifest.permission.WRITE_EXTERNAL_STORAGE).createHandler()
		request.addListener(object : PermissionRequest.Listener {
			override fun onPermissionsResult(result: List<PermissionStatus>) {
				if (PermissionUtils.isGranted(result)) {
					pendingFiles?.let {
						deleteFiles(it)
						pendingFiles = null
					}
				} else if (PermissionUtils.shouldShowRationale(result)) {
					AlertDialog.Builder(this@MainActivity)
						.setTitle(R.string.permission_storage)
						.setMessage(R.string.permission_storage_write_needed_for)
						.setPositiveButton(android.R.string.ok) { _, _ -> requestWriteStorage() }
						.show()
				} else if (PermissionUtils.isPermanentlyDenied(result)) {
					IntentHelper.INSTANCE.openAppSettings(this@MainActivity)
				} else if (PermissionUtils.isDenied(result)) {
					ToastHelper.INSTANCE.showShort(
						this@MainActivity,
						R.string.permission_storage_not_granted_can_not_delete_file
					)
					pendingFiles = null
				}
				request.removeListener(this)
			}
		})
		request.send()
	}

	/**
	 * Deletes each pending file through its DocumentFile when StorageUtils reports the URI as
	 * writable, then removes the parent folder if it is left empty.
	 */
	private fun releaseTreeUrisAndDeleteFiles() {
		pendingFiles?.let { files ->
			val uris = files.map { Uri.fromFile(it) }

			for (uri in uris) {
				if (StorageUtils.canWrite(uri)) StorageUtils.getDocumentFile(uri)?.delete()
			}

			deleteEmptyParentFolder(files)
		}
	}

	/**
	 * Only the first file's parent is checked. It is deleted when listFiles returns an empty array
	 * or null. An empty files array would throw here.
	 */
	private fun deleteEmptyParentFolder(files: Array<File>) {
		val parent = files.first().parentFile
		if (parent != null && (parent.listFiles()?.isEmpty() != false)) {
			parent.delete()
		}
	}

	/**
	 * The positive button stores the files and launches the tree picker. Cancel drops them. On
	 * Android O and later the picker starts at the volume holding the first file.
	 */
	private fun requestSdCardAccess(files: Array<File>) {
		AlertDialog.Builder(this)
			.setTitle(R.string.permission_sdcard_dialog_title)
			.setMessage(getString(R.string.permission_sdcard_dialog_message))
			.setPositiveButton(R.string.permission_grant_btn_text) { _, _ ->
				pendingFiles = files
				val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
				intent.putExtra("android.content.extra.SHOW_ADVANCED", true)
				intent.putExtra("android.content.extra.FANCY", true)
				intent.putExtra("android.content.extra.SHOW_FILESIZE", true)
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					viewModel.rootFolders.firstOrNull { files.first().startsWith(it) }
						?.let {
							// For example, a root folder /storage/ABCD-1234 yields id ABCD-1234
							// and the initial URI .../document/ABCD-1234%3A, where %3A is an
							// encoded colon.
							val id = it.absolutePath.split('/').last()
							val rootUri = Uri.parse("content://com.android.externalstorage.documents/document/$id%3A")
							intent.putExtra(
								DocumentsContract.EXTRA_INITIAL_URI, rootUri
							)
						}
				}
				openTreeLauncher.launch(intent)
			}
			.setNegativeButton(android.R.string.cancel) { _, _ -> pendingFiles = null }
			.show()
	}

	/**
	 * Files without a media content URI are skipped. If none has one, no request is launched and
	 * nothing is deleted. The system shows its own confirmation, and the result arrives in
	 * deleteRequestLauncher.
	 */
	private fun requestDeleteViaMediaStore(files: Array<File>) {
		val uris = ArrayList<Uri>()
		files.forEach { file ->
			StorageUtils.getMediaContentUri(this, file)?.let { uri ->
				uris.add(uri)
			}
		}

		if (uris.isNotEmpty()) {
			val intentSender = MediaStore.createDeleteRequest(contentResolver, uris).intentSender
			val request = IntentSenderRequest.Builder(intentSender).build()

			deleteRequestLauncher.launch(request)
		}
	}

	/**
	 * The first file decides whether document tree access is needed for the whole batch. Otherwise
	 * each writable file is deleted through its media content URI.
	 */
	private fun deleteWithSdCardAccess(files: Array<File>) {
		val uri = Uri.fromFile(files.first())
		if (StorageUtils.needsDocumentAccess(uri)) {
			requestSdCardAccess(files)
		} else {
			files.forEach { file ->
				val uri = Uri.fromFile(file)
				if (StorageUtils.canWrite(uri)) {
					StorageUtils.getMediaContentUri(this, file)?.let { uri ->
						StorageUtils.deleteUri(this, uri)
					}
				}
			}
		}
	}

	/**
	 * On R and later deletion always goes through a MediaStore request. From M up to Q, missing
	 * write permission parks the files in pendingFiles and asks for it. Otherwise writable files
	 * are deleted directly. Files that are not writable go through document access on Lollipop and
	 * later, and are left alone below that.
	 */
	private fun deleteFiles(files: Array<File>) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			requestDeleteViaMediaStore(files)
			return
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!StorageUtils.hasStoragePermission(this, false)) {
				// save files ref
				pendingFiles = files
				requestWriteStorage()
				return
			}
		}

		// Writability is judged from the first file only.
		if (files.first().canWrite()) {
			files.forEach { file ->
				if (file.delete()) {
					StorageUtils.getMediaContentUri(this, file)?.let { uri ->
						// remove from media store
						StorageUtils.deleteUri(this, uri)
					}
				}
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			deleteWithSdCardAccess(files)
		}
	}

	/**
	 * A single item shows its name as the title. For several items, the title wording follows the
	 * first item, while the plural message uses folder wording only when every item is a
	 * directory. For example, a folder followed by two files gets a folders title with count 3 but
	 * the file message.
	 */
	private fun showDeleteConfirmDialog(files: Array<File>) {
		val title = if (files.size == 1) {
			files.first().name
		} else {
			if (files.first().isDirectory) {
				getString(
					R.string.ph_space_2s,
					getString(R.string.files_dialog_delete_multiple_folders_title),
					files.size.toString()
				)
			} else {
				getString(
					R.string.ph_space_2s,
					getString(R.string.files_dialog_delete_multiple_files_title),
					files.size.toString()
				)
			}
		}
		val message =
			if (files.all { it.isDirectory }) {
				resources.getQuantityString(
					R.plurals.files_dialog_delete_folder_confirm_subtitle,
					files.size
				)
			} else {
				resources.getQuantityString(
					R.plurals.files_dialog_delete_file_confirm_subtitle,
					files.size
				)
			}

		val alertDialog: AlertDialog =
			AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.setNegativeButton(android.R.string.cancel, null)
			.create()
		// The OK button is created with no listener and its click handler is set once the dialog
		// shows. A click then runs onDeleteConfirmClicked, which deletes and dismisses the dialog.
		alertDialog.setOnShowListener { dialog -> bindDeleteDialogShowListener(files, alertDialog, dialog) }
		alertDialog.show()
	}

	private fun bindDeleteDialogShowListener(
		files: Array<File>,
		alertDialog: AlertDialog,
		dialog: DialogInterface
	) {
		(dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
			onDeleteConfirmClicked(files, alertDialog)
		}
	}

	private fun onDeleteConfirmClicked(
		files: Array<File>,
		alertDialog: AlertDialog
	) {
		deleteFiles(files)
		alertDialog.dismiss()
	}

	/**
	 * The lambdas connect the adapter to the view model and this activity: root checks, starting
	 * the selection action mode, item clicks, delete and share. A click on a file that no longer
	 * exists reloads the folder instead of opening it. Folders open in place, and files go through
	 * showInterstitialThen.
	 */
	private fun setupAdapter() {
		videoFilesAdapter = PlaylistAdapter(
			this,
			layoutInflater,
			asyncMetaRetriever,
			Glide.with(this),
			{ file -> viewModel.isRootFolder(file) },
			{ viewModel.isAtRoot },
			{ startToolbarActionMode(videoFilesAdapter) },
			{ file ->
				if (file.exists()) {
					if (file.isDirectory) {
						viewModel.openFolder(file)
					} else {
						showInterstitialThen(file)
					}
				} else {
					viewModel.openFolder()
				}
			},
			{ showDeleteConfirmDialog(it.toTypedArray()) },
			{ IntentHelper.INSTANCE.shareFiles(this, it) }
		)
		// The layout is chosen once, when the adapter is set up: a list in portrait, a two-column
		// grid otherwise.
		val lm: RecyclerView.LayoutManager = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 1 column
			LinearLayoutManager(this)
		} else {
			// 2 columns
			GridLayoutManager(this, 2)
		}
		binding.recyclerView.layoutManager = lm
		binding.recyclerView.adapter = videoFilesAdapter
	}

	/**
	 * The adapter itself is the ActionMode.Callback, so the selection toolbar's menu and actions
	 * are handled by the adapter.
	 */
	private fun startToolbarActionMode(callback: ActionMode.Callback) {
		binding.toolbarPlaylist.startActionMode(callback)
	}

	/**
	 * setDefaultNightMode is called only when the mode actually changes, since applying a new mode
	 * recreates the activities.
	 */
	private fun applyThemeMode(item: MenuItem, nightMode: Int) {
		AppSettings.nightMode = nightMode
		item.isChecked = true
		if(AppCompatDelegate.getDefaultNightMode() != nightMode){
			AppCompatDelegate.setDefaultNightMode(nightMode)
		}
	}

	/**
	 * Shown only when billing is unavailable, and not before the activity is started. The stored
	 * flag limits it to one showing. The dialog cannot be cancelled, so it closes only through
	 * Decline or Accept, and both save the flag.
	 */
	private fun showPrivacyPolicyDialog() {
		if (!BillingManager.isBillingAvailable(this)) {
			lifecycleScope.launchWhenStarted {
				val preferences = PreferenceHelper.defaultPreference(this@MainActivity)
				val privacyShown = preferences.getBoolean("privacy_policy_shown", false)
				if (!privacyShown) {
					val saveShown = { preferences.edit().putBoolean("privacy_policy_shown", true).apply() }
					val dialogBinding = DialogPrivacyBinding.inflate(layoutInflater)
					val dialog = AlertDialog.Builder(this@MainActivity)
						.setTitle(R.string.privacy)
						.setView(dialogBinding.root)
						.setCancelable(false)
						.create()
					dialogBinding.buttonDecline.setOnClickListener {
						saveShown()
						dialog.dismiss()
					}
					// the accept button is only enabled while the checkbox is checked
					dialogBinding.checkboxAccept.setOnCheckedChangeListener { _, isChecked ->
						dialogBinding.buttonAccept.isEnabled = isChecked
					}
					dialogBinding.buttonAccept.setOnClickListener {
						saveShown()
						dialog.dismiss()
					}
					dialog.show()
				}
			}
		}
	}

	/**
	 * The saved-state keys are prefixed with the companion's class name.
	 */
	companion object {
		private val ARG_SHOW_FULLSCREEN_AD_KEY = "${MainActivity.Companion::class.java.name}.ARG_SHOW_FULLSCREEN_AD"
		private val ARG_DELETE_REQUEST_WRITE_FILES_KEY = "${MainActivity.Companion::class.java.name}.ARG_DELETE_REQUEST_WRITE_FILES"
	}
}
