/*
 * Checks MintegralAdapter's own side of the host contract: the versions it reports, how settings
 * become a verify error or a demo app id, what initMain hands the SDK, how consent and CCPA
 * choices become Mintegral privacy values, and which ad types get a bidding unit. Each test builds
 * fresh adapters through adapter(). Only the SDK object that resetSdk clears and the static
 * MBridgeConstans.DEBUG flag carry over between steps. Results that the adapter reports through
 * the main looper are read only after idle().
 */
package com.cleversolutions.adapters

import android.os.Bundle
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.mediation.MediationInfo
import com.mbridge.msdk.MBridgeConstans
import com.mbridge.msdk.out.MBConfiguration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MintegralAdapterTest {
    @Test
    fun identity() {
        val adapter = adapter()
        assertEquals(MBConfiguration.SDK_VERSION, adapter.getVersionAndVerify())
        assertEquals(adapter.getVersionAndVerify(), adapter.requiredVersion)
        assertEquals("15.8.1.3", adapter.adapterVersion)
    }

    @Test
    fun settingsAndVerifyError() {
        val adapter = adapter()
        adapter.prepareSettings(MediationInfo("""{"apiKey": "key"}"""))
        assertEquals("App Id is empty", adapter.getVerifyError())
        adapter.prepareSettings(MediationInfo("""{"appId": "app"}"""))
        assertEquals("AppKey is empty", adapter.getVerifyError())
        adapter.prepareSettings(MediationInfo(SETTINGS))
        assertEquals("", adapter.getVerifyError())
        // On an adapter that already holds app id "app", demo settings with no appId are expected
        // to leave it as it is; only the fresh adapter below gets the demo id, and with it no
        // verify error.
        adapter.prepareSettings(MediationInfo("{}", isDemo = true))
        assertEquals("app", adapter.appID)
        val demo = adapter().apply { prepareSettings(MediationInfo("{}", isDemo = true)) }
        assertEquals("YOUR_MINTEGRAL_APP_ID", demo.appID)
        assertEquals("", demo.getVerifyError())
    }

    @Test
    fun initAppliesDebugPrivacyAndKeys() {
        val sdk = resetSdk()
        val adapter = adapter(AdsSettings().apply { debugMode = true; userConsent = 1; ccpaStatus = 1 })
        adapter.prepareSettings(MediationInfo(SETTINGS))
        adapter.initMain()
        assertTrue(MBridgeConstans.DEBUG)
        // initMain reports nothing by itself; the result arrives only once the main looper has
        // run.
        assertNull(adapter.initResult)
        idle()
        // The SDK's configuration map is expected to hold exactly the app id and then the key, in
        // that order.
        assertEquals(listOf("app", "key"), sdk.configuration?.values?.toList())
        assertEquals(true to "", adapter.initResult)
        // The debug flag follows later host changes, not just the value at init.
        adapter.onDebugModeChanged(false)
        assertFalse(MBridgeConstans.DEBUG)
    }

    @Test
    fun failedInitReachesHost() {
        val adapter = adapter()
        adapter.initMain()
        idle()
        assertEquals(false to "App id is empty", adapter.initResult)
        // A failure with no message is still reported to the host, as "Null", and replaces the
        // earlier result.
        adapter.onInitFail(null)
        assertEquals(false to "Null", adapter.initResult)
    }

    @Test
    fun privacyMapping() {
        // consent, CCPA status, GDPR meta-data, CCPA meta-data -> consent sent, do-not-track sent
        val rows = listOf(
            listOf(1, 1, null, null, 1, true), listOf(2, 2, null, null, 0, false),
            listOf(0, 0, null, null, null, null), listOf(2, 1, "1", "0", 1, false),
            listOf(1, 2, "yes", "yes", 0, true))
        // Rows 4 and 5 show the manifest deciding over the host: MB_gdpr "1" sends consent 1 where
        // the host said 2, and "yes" sends 0 where the host said 1; MB_ccpa "0" gives false and
        // "yes" gives true. Host values of 0 set nothing.
        for (row in rows) {
            val sdk = resetSdk()
            // The Bundle is replaced on every row, so keys from an earlier row never leak into the
            // next, and a null cell leaves its key out.
            app.applicationInfo.metaData = Bundle().apply {
                (row[2] as String?)?.let { putString("MB_gdpr", it) }
                (row[3] as String?)?.let { putString("MB_ccpa", it) }
            }
            adapter(AdsSettings().apply { userConsent = row[0] as Int; ccpaStatus = row[1] as Int }).initMain()
            assertEquals("$row", row[4], sdk.consentStatus)
            // The same consent value is expected under the SDK's authority_all_info private-info
            // key.
            assertEquals("$row", row[4], sdk.privateInfo["authority_all_info"])
            assertEquals("$row", row[5], sdk.doNotTrack)
        }
    }

    @Test
    fun biddingUnits() {
        val info = MediationInfo(SETTINGS)
        // Each unit carries the ad type it was made for.
        assertEquals(listOf(1, 2, 4), listOf(1, 2, 4).map { bidUnit(it, info = info).type })
        // With demo settings of {} the token still starts with a fixed placement and unit, so the
        // adapter supplies ids of its own in demo mode.
        assertTrue(bidUnit(2, info = MediationInfo("{}", isDemo = true)).adMarkup!!.startsWith("138781/146869/"))
        // Type 3 gets no unit, in demo mode or not, and neither does a placement given without its
        // unit id.
        assertNull(adapter().initBidding(3, info, null))
        assertNull(adapter().initBidding(3, MediationInfo("{}", isDemo = true), null))
        assertNull(adapter().initBidding(2, MediationInfo("""{"inter_placement": "p2"}"""), null))
        // A banner without an AdSize is thrown as an Error rather than returned as a null unit.
        val error = assertThrows(Error::class.java) { adapter().initBidding(1, info, null) }
        assertEquals("Banner have no Ad Size", error.message)
    }
}
