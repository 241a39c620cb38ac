/*
 * Connects the Mintegral SDK to the mediation framework: it reads app credentials, applies privacy
 * consent, starts the SDK and builds a bidding unit for each ad request. prepareSettings has to
 * fill appID and apiKey before getVerifyError and initMain use them. initMain passes the adapter
 * itself as the init listener, so onInitSuccess and onInitFail report the outcome through
 * onInitialized. initBidding maps ad type codes 1, 2 and 4 to a placement and unit id, taken
 * either from fixed demo ids or from settings, and may return a cross-mediation unit instead.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.mintegral.MintegralBiddingUnit
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationInfo
import com.mbridge.msdk.MBridgeConstans
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener

class MintegralAdapter : MediationAdapter("Mintegral"), SDKInitStatusListener {
    
    private var apiKey = ""

    override fun getVersionAndVerify(): String {
        return getConstValue("com.mbridge.msdk.out.MBConfiguration", "SDK_VERSION")
    }

    override val requiredVersion: String
        get() = "MAL_15.8.01"

    override val adapterVersion: String
        get() = "15.8.1.3"

    override fun prepareSettings(info: MediationInfo) {
        // Settings load only while either credential is still empty, and then both are overwritten
        // together, so one filled value alone does not stop a reload.
        if (appID.isEmpty() || apiKey.isEmpty()) {
            if (info.isDemo) { // Test
                appID = "YOUR_MINTEGRAL_APP_ID"
                apiKey = "YOUR_MINTEGRAL_API_KEY"
            } else {
                info.readSettings().run {
                    appID = optString("appId")
                    // An empty result for either key is caught later by getVerifyError.
                    apiKey = optString("apiKey")
                }
            }
        }
    }

    override fun getVerifyError(): String {
        // An empty string means the credentials pass; the app id is checked first, so at most one
        // error is reported.
        return when {
            appID.isEmpty() -> "App Id is empty"
            apiKey.isEmpty() -> "AppKey is empty"
            else -> ""
        }
    }

    override fun initMain() {
        val context = contextService.application
        // The current debug flag is applied before the SDK is touched.
        onDebugModeChanged(settings.debugMode)
        val instance = MBridgeSDKFactory.getMBridgeSDK()
        try {
            // GDPR: metadata value overrides the user consent setting
            val mb_gdpr = getMetaData("MB_gdpr")
            // Metadata wins over settings: with no metadata, userConsent 1 gives 1, 2 gives 0 and
            // anything else gives -1; with metadata, "1" gives 1 and any other value, such as "0"
            // or "yes", gives 0.
            val gdprStatus = if (mb_gdpr == null) {
                when (settings.userConsent) {
                    1 -> 1
                    2 -> 0
                    else -> -1
                }
            } else if (mb_gdpr == "1") 1 else 0
            // A status of -1 means consent is unknown, so the SDK consent calls are skipped
            // entirely.
            if (gdprStatus > -1) {
                instance.setUserPrivateInfoType(context, "authority_all_info", gdprStatus)
                instance.setConsentStatus(context, gdprStatus)
            }
        } catch (e: Throwable) {
            // Consent errors are only logged, so SDK init below still runs.
            warning("User consent error: $e")
        }
        try {
            // CCPA: metadata value overrides the CCPA status setting
            val mb_ccpa = getMetaData("MB_ccpa")
            // Without metadata, ccpaStatus 2 turns do-not-track off, 1 turns it on, and other
            // values make no call; with metadata, any value other than "0" turns it on.
            if (mb_ccpa == null) {
                when (settings.ccpaStatus) {
                    2 -> instance.setDoNotTrackStatus(context, false)
                    1 -> instance.setDoNotTrackStatus(context, true)
                }
            } else instance.setDoNotTrackStatus(context, mb_ccpa != "0")
        } catch (e: Throwable) {
            warning("CCPA error: $e")
        }
        // Init comes last so both privacy settings are in place before the SDK starts.
        instance.init(instance.getMBConfigurationMap(appID, apiKey), context, this)
    }

    override fun onDebugModeChanged(enabled: Boolean) {
        MBridgeConstans.DEBUG = enabled
    }

    override fun initBidding(
        adType: Int,
        info: MediationInfo,
        adSize: AdSize?
    ): BiddingUnit? {

        // Both vals are assigned in every branch that reaches the final return; unsupported types
        // return null first.
        val placementId: String
        val unitId: Int
        if (info.isDemo) {
            placementId = when (adType) {
                1 -> { // Banner
                    unitId = 146879
                    "138791"
                }
                2 -> { // Interstitial
                    unitId = 146869
                    "138781"
                }
                4 -> { // Rewarded
                    unitId = 146874
                    "138786"
                }
                else -> return null
            }
        } else info.readSettings().run {
            // Each supported type reads its own pair of keys from the settings.
            if (adType == 1) {
                placementId = optString("banner_placement")
                unitId = optInt("banner_unit")
            } else if (adType == 2) {
                placementId = optString("inter_placement")
                unitId = optInt("inter_unit")
            } else if (adType == 4) {
                placementId = optString("reward_placement")
                unitId = optInt("reward_unit")
            } else return null
            // A unit id of 0 is treated as not configured, and no unit is created.
            if (unitId == 0) return null

            // Cross-mediation is only checked on the non-demo path, and a non-null unit from it
            // replaces the Mintegral unit.
            val crossField = getRemoteField(adType, adSize, false, false)
            if (crossField != null) {
                val crossUnit = getCrossMediation(crossField, this, adType, info)
                if (crossUnit != null) return crossUnit
            }
        }

        return MintegralBiddingUnit(adType, info, placementId, unitId, adSize)
    }

    override fun onInitSuccess() {
        onInitialized(true, "")
    }

    override fun onInitFail(message: String?) {
        // A null SDK message becomes "Null", so onInitialized always receives text.
        onInitialized(false, message ?: "Null")
    }
}
