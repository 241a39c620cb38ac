/*
 * Drives each agent that a bidding unit hands out through load, show, click and dispose against
 * the SDK stubs, and reads the event list kept by the host's agent base. Units come from bidUnit
 * and agents from take, which idles the looper unless load is false. Tests that pass false step
 * the looper one task at a time, so they catch the agent between its request and the SDK's answer.
 * Private handler fields are read by reflection through field().
 */
package com.cleversolutions.adapters

import android.os.Looper
import com.cleversolutions.adapters.mintegral.MintegralBannerAgent
import com.cleversolutions.adapters.mintegral.MintegralRewardedAgent
import com.cleversolutions.ads.AdsSettings
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.out.BidVideoHandler
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.RewardInfo
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MintegralAgentsTest {
    /**
     * Muting is expected to reach the video handlers at different points: the interstitial only at
     * showAd, the rewarded one already by the end of loading.
     */
    private val muted = AdsSettings().apply { mutedAdSounds = true }

    @Test
    fun banner() {
        val unit = bidUnit(1)
        val agent = take(unit) as MintegralBannerAgent
        val view = agent.view as MBBannerView
        assertEquals(listOf(320, 50), listOf(view.bannerSize!!.width, view.bannerSize!!.height))
        agent.onClick(null)
        agent.showFullScreen(null)
        // Expanding the banner to full screen pauses the host's refresh timer until it closes
        // again.
        assertTrue(agent.isRefreshTimerPaused)
        agent.closeFullScreen(null)
        assertFalse(agent.isRefreshTimerPaused)
        // showFullScreen and closeFullScreen add no events, and "loading" comes from the banner
        // base's requestAd.
        assertEquals(listOf("loading", "loaded", "clicked"), agent.events)
        agent.disposeAd()
        idle()
        assertNull(agent.view)
        // The released view loads again, but its listener is gone, so the agent's count stays at
        // three.
        view.loadFromBid(unit.adMarkup!!)
        idle()
        assertEquals(3, agent.events.size)
    }

    @Test
    fun failedBannerLoadReleasesView() {
        // The unit's bid is replaced by one whose token names another placement, so the view's
        // load is bound to fail.
        val unit = bidUnit(1).apply { onSuccessed(BidResponsed("1.0", "other/1/bid", "bid", "USD")); idle() }
        val agent = take(unit, load = false) as MintegralBannerAgent
        // A single task is enough for the view to exist; the following idle lets its load fail,
        // and the agent then drops the view.
        shadowOf(Looper.getMainLooper()).runOneTask()
        val view = agent.view as MBBannerView
        idle()
        assertNull(agent.view)
        assertEquals("failed to load: Bid token is not for unit 11", agent.events.last())
        view.loadFromBid("p1/11/bid")
        idle()
        // Two events remain, "loading" and the failure; the released view's later success never
        // reaches the agent.
        assertEquals(2, agent.events.size)
    }

    @Test
    fun interstitial() {
        val agent = take(bidUnit(2), muted)
        assertTrue(agent.isAdReady)
        val handler = agent.field<BidVideoHandler>("videoHandler")
        assertFalse(handler.isMuted)
        agent.showAd()
        assertTrue(handler.isMuted)
        assertFalse(agent.isAdReady)
        assertEquals(listOf("loaded", "shown", "closed"), agent.events)
    }

    @Test
    fun rewarded() {
        val agent = take(bidUnit(4), muted)
        assertTrue(agent.field<BidVideoHandler>("rewardVideoHandler").isMuted)
        assertTrue(agent.isAdReady)
        agent.showAd()
        assertEquals(listOf("loaded", "shown", "completed", "closed"), agent.events)
    }

    @Test
    fun rewardedClosedEarlyOrFailedToShow() {
        val agent = take(bidUnit(4)) as MintegralRewardedAgent
        // A close without a completed view gives "closed" but no "completed", and a show failure
        // with no message is reported as "Internal".
        agent.onAdClose(null, RewardInfo(false))
        agent.onShowFail(null, null)
        assertEquals(listOf("loaded", "closed", "failed to show: Internal"), agent.events)
    }

    @Test
    fun disposedAgentGetsNoCallbacks() {
        for (type in listOf(2, 4)) {
            val agent = take(bidUnit(type), load = false)
            shadowOf(Looper.getMainLooper()).runOneTask()
            // Disposing after the first main-thread task, before the SDK answers, must leave no
            // events and nothing cached.
            agent.disposeAd()
            idle()
            assertEquals(emptyList<String>(), agent.events)
            assertFalse(agent.isAdCached)
        }
    }
}
