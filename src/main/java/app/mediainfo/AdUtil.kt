/*
 * Handles the ad-consent flow and banner ads. requestUserConsent refreshes consent information and
 * then initializes the Mobile Ads SDK. If consent is REQUIRED and a form is available, that
 * happens only after the form is loaded, shown and closed with status OBTAINED; in every other
 * successful case it happens at once. Initialization runs at most once per process, because its
 * flag lives in this singleton, and it broadcasts mobileAdsInitializedKey when done. Separately,
 * createBannerAdView or recreateBannerAdView puts an AdView into a frame, and loadBannerAd then
 * attaches a listener and requests an ad.
 */
package app.mediainfo

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.quadelix.mediafiles.R
import kotlin.random.Random
import logging.Logger

object AdUtil {

    private val TEST_DEVICE_IDS = listOf(
        "B3EEABB8EE11C2BE770B684D95219ECB",
        "A95BAE8AC2ED75704FC58C4AD31D42C2",
        "CDDDF86B10ACAA73CFA5334813274AF9",
        "DDE0B6C14C6C0B607240529C0C44E2AB",
        "2DC544A6CB6444E4B725D0C528DE521A"
    )

    /**
     * Set to true by the first initializeMobileAds call; nothing in this object sets it back to
     * false.
     */
    private var mobileAdsInitialized: Boolean = false

    /**
     * Built from the class name, so it becomes "app.mediainfo.AdUtil.MOBILE_ADS_INITIALIZED". The
     * same string is sent in the broadcast and exposed below for other code to match.
     */
    private val MOBILE_ADS_INITIALIZED_KEY = AdUtil::class.java.name + ".MOBILE_ADS_INITIALIZED"

    val mobileAdsInitializedKey: String
        get() = MOBILE_ADS_INITIALIZED_KEY

    fun isMobileAdsInitialized(): Boolean {
        return mobileAdsInitialized
    }

    /** Determine the size to request, based on the device size.  */
    private fun chooseAdSize(
        context: Context,
        activityRootView: View,
        windowManager: WindowManager,
        orientation: Int,
        allowLargeBanner: Boolean
    ): AdSize {
        // A large banner needs all three conditions: the caller allows it, portrait orientation, and
        // a 1-in-2 random draw. In every other case the adaptive size is used.
        return if (allowLargeBanner &&
            orientation == Configuration.ORIENTATION_PORTRAIT &&
            isBannerFeatureEnabled(2)
        ) {
            // Only reached when the caller allows it, the screen is in portrait, and the 1-in-2
            // draw succeeds.
            AdSize.LARGE_BANNER
        } else {
            getAdaptiveAdSize(
                context,
                activityRootView,
                windowManager
            )
        }
    }

    /** Determine the adaptive ad size to request, based on the device size.  */
    private fun getAdaptiveAdSize(
        context: Context,
        activityRootView: View,
        windowManager: WindowManager
    ): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val density = context.resources.displayMetrics.density
        // The root view reports width 0 before its first layout pass, so the full display width is
        // used instead.
        var adWidthPixels = activityRootView.width.toFloat()
        if (adWidthPixels == 0f) {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            adWidthPixels = displayMetrics.widthPixels.toFloat()
        }
        // Pixels are converted to dp for the adaptive size API. For example, 1080 px at density
        // 2.625 gives 411 dp.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
    }

    /**
     * A non-null adSize skips chooseAdSize and its random draw. The new view is added to
     * adFrameLayout but not loaded; call loadBannerAd for that.
     */
    fun createBannerAdView(
        context: Context,
        adFrameLayout: FrameLayout,
        activityRootView: View,
        orientation: Int,
        adUnitId: String,
        windowManager: WindowManager,
        adSize: AdSize? = null,
        allowLargeBanner: Boolean = true
    ): AdView {

        val adView = AdView(context)
        adView.adSize = adSize ?: chooseAdSize(
            context,
            activityRootView,
            windowManager,
            orientation,
            allowLargeBanner
        )
        adView.adUnitId = adUnitId
        // recreateBannerAdView copies this id onto the replacement view.
        adView.id = R.id.adView
        adView.apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        }
        adFrameLayout.addView(adView)
        return adView
    }

    private fun initializeMobileAds(context: Context) {
        if (mobileAdsInitialized)
            return
        // The test-device configuration is set before MobileAds.initialize is called.
        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder()
                .setTestDeviceIds(TEST_DEVICE_IDS)
                .build()
        )
        MobileAds.initialize(
            context,
            OnInitializationCompleteListener { status: InitializationStatus -> onAdsInitialized(status) }
        )
        // The flag is set and the broadcast sent right after initialize is called, without waiting
        // for the completion callback.
        mobileAdsInitialized = true
        StorageUtils.sendBroadcast(context, MOBILE_ADS_INITIALIZED_KEY)
    }

    private fun onAdsInitialized(status: InitializationStatus) {
    }

    /**
     * If the form fails to load, the error is only logged, and the SDK is not initialized on this
     * path.
     */
    private fun loadUserConsentForm(activity: AppCompatActivity, information: ConsentInformation) {
        UserMessagingPlatform.loadConsentForm(
            activity,
            { consentForm: ConsentForm ->
                showConsentFormIfRequired(
                    information,
                    activity,
                    consentForm
                )
            }) { error: FormError ->
            logConsentFormLoadError(error)
        }
    }

    private fun showConsentFormIfRequired(
        information: ConsentInformation,
        activity: AppCompatActivity,
        consentForm: ConsentForm
    ) {
        if (information.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
            // launchWhenStarted holds the block until the activity is at least STARTED, so the
            // form is shown on a started activity.
            activity.lifecycleScope.launchWhenStarted {
                consentForm.show(activity) {
                    // Runs when the form is closed. Any status other than OBTAINED leaves the SDK
                    // uninitialized.
                    if (information.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                        activity.lifecycleScope.launchWhenStarted {
                            initializeMobileAds(activity)
                        }
                    }
                }
            }
        } else {
            activity.lifecycleScope.launchWhenStarted {
                initializeMobileAds(activity)
            }
        }
    }

    private fun logConsentFormLoadError(error: FormError) {
        Logger.log("userConsentSDK error loadForm " + error.message)
    }

    // True with a probability of 1 / feature.
    private fun isBannerFeatureEnabled(feature: Int): Boolean {
        // nextInt(feature) returns a value from 0 to feature-1. With feature 2 that is 0 or 1, so
        // the result is true half the time. A feature of 0 or less makes nextInt throw.
        return Random.nextInt(feature) == 0
    }

    fun recreateBannerAdView(
        context: Context,
        adView: AdView,
        adFrameLayout: FrameLayout,
        activityRootView: View,
        orientation: Int,
        windowManager: WindowManager,
        adSize: AdSize? = null,
        allowLargeBanner: Boolean = true
    ): AdView {
        // The frame is hidden here and not shown again in this method, so the caller must restore
        // its visibility.
        adFrameLayout.visibility = View.GONE
        // The cast expects FrameLayout.LayoutParams, as set by createBannerAdView.
        val layoutParams = adView.layoutParams as FrameLayout.LayoutParams
        val id = adView.id
        val adUnitId = adView.adUnitId
        // The old view is destroyed before it is removed and must not be used afterwards. Its ad
        // unit id, view id and layout params were read just above.
        adView.destroy()
        adFrameLayout.removeView(adView)

        val newAdView = AdView(context)
        newAdView.adSize =
            adSize ?: chooseAdSize(context, activityRootView, windowManager, orientation, allowLargeBanner)
        newAdView.adUnitId = adUnitId
        newAdView.id = id
        newAdView.layoutParams = layoutParams
        adFrameLayout.addView(newAdView)
        return newAdView
    }

    @SuppressLint("MissingPermission")
    fun loadBannerAd(adView: AdView, bannerAdListener: AdListener) {
        adView.adListener = bannerAdListener

        val extras = Bundle()
        // Passes the G maximum content rating to the AdMob adapter as a network extra.
        extras.putString("max_ad_content_rating", "G")
        // Any exception from loadAd is printed and logged to Crashlytics, not rethrown. The
        // listener set above stays attached.
        try {
            adView.loadAd(
                AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
            )

        } catch (ex: Exception) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().log("requestBannerAd adView.loadAd $ex ${ex.message}")
        }
    }

    /**
     * Entry point for the consent flow. It uses default request parameters, and if the update
     * fails the error is only logged and the SDK is not initialized.
     */
    fun requestUserConsent(activity: AppCompatActivity) {
        val params = ConsentRequestParameters.Builder()
            .build()

        val information: ConsentInformation = UserMessagingPlatform.getConsentInformation(activity)

        // Request an update to the consent information.
        information.requestConsentInfoUpdate(
            activity, params,
            { showConsentFormWhenAvailable(information, activity) }
        ) { error: FormError -> logConsentInfoError(error) }
    }

    private fun showConsentFormWhenAvailable(
        information: ConsentInformation,
        activity: AppCompatActivity
    ) {
        // The consent information state was updated.
        // You are now ready to check if a form is available.
        if (information.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
            // A REQUIRED status with no form available still initializes the SDK, as does any
            // status other than REQUIRED.
            if (information.isConsentFormAvailable) {
                activity.lifecycleScope.launchWhenStarted {
                    loadUserConsentForm(activity, information)
                }
            } else {
                activity.lifecycleScope.launchWhenStarted {
                    initializeMobileAds(activity)
                }
            }
        } else {
            activity.lifecycleScope.launchWhenStarted {
                initializeMobileAds(activity)
            }
        }
    }

    private fun logConsentInfoError(error: FormError) {
        Logger.log("userConsentSDK error " + error.message)
    }
}
