/*
 * Checks MintegralBiddingUnit's bid life cycle against the BidManager stub: pricing from the
 * floor, at most one win notice per bid, loss notices only while the bid is fresh, and rejection
 * of empty answers or unusable responses. answer() takes a unit that has already bid and calls its
 * onSuccessed with a chosen response. It then idles the looper so that the unit's handling of that
 * response has run before any assertion.
 */
package com.cleversolutions.adapters

import android.os.Looper
import com.cleversolutions.ads.AdsSettings
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidResponsed
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MintegralBiddingUnitTest {
    private fun answer(response: BidResponsed?) = bidUnit(2).apply {
        onSuccessed(response)
        idle()
    }

    @Test
    fun bidWithFloor() {
        val unit = bidUnit(2, "2.5")
        assertTrue(unit.isAdCached)
        assertEquals(2.5, unit.price, 0.0)
        // The token starts with the inter placement and unit taken from SETTINGS, p2 and 12.
        assertTrue(unit.adMarkup!!.startsWith("p2/12/"))
        // A floor of "0.0" is expected to leave the request with no floor, so the stub's default
        // price applies rather than zero.
        unit.bid(app, 2, AdsSettings(), "0.0")
        idle()
        assertNotEquals(0.0, unit.price)
    }

    @Test
    fun oneWinNoticePerBid() {
        val response = BidResponsed("3.0", "p2/12/bid", "bid", "USD")
        val unit = answer(response)
        val answers = Answers()
        unit.sendWinNotice(3.0, answers)
        unit.sendWinNotice(3.0, answers)
        assertTrue(response.isWinNoticeSent)
        // The second notice fails with "Bid is null", so sending a win notice drops the bid the
        // unit held.
        assertEquals(listOf("ok {}", "Bid is null"), answers.got)
    }

    @Test
    fun lossNoticeWhileValid() {
        // Host reason 2 maps to the SDK's timeout code and reason 1 to price-not-highest; either
        // notice also drops the bid.
        for ((reason, code) in listOf(2 to BidLossCode.bidTimeOut(), 1 to BidLossCode.bidPriceNotHighest())) {
            val response = BidResponsed("3.0", "p2/12/bid", "bid", "USD")
            val unit = answer(response)
            unit.sendLossNotice(reason, 4.0)
            assertEquals(code.code, response.lossCode?.code)
            assertFalse(unit.isAdCached)
        }
        val response = BidResponsed("3.0", "p2/12/bid", "bid", "USD")
        val unit = answer(response)
        // An hour is past the 30-minute EXPIRED_DELAY_MILLIS, and an expired bid gets no loss
        // notice at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
        unit.sendLossNotice(1, 4.0)
        assertNull(response.lossCode)
    }

    @Test
    fun badResponsesFail() {
        val unit = bidUnit(2)
        unit.onSuccessed(null)
        unit.onFailed(null)
        idle()
        // A null response and a null message both read as "204: No Fill", and a later message
        // replaces the earlier error.
        assertEquals("204: No Fill", unit.error.toString())
        unit.onFailed("Timeout")
        idle()
        assertEquals("204: Timeout", unit.error.toString())
        // An empty price or a null token fails with 406, and the SDK is also sent a
        // price-not-highest loss for it.
        for (response in listOf(BidResponsed("", "p2/12/bid", "bid", "USD"), BidResponsed("3.0", null, "bid", "USD"))) {
            val failed = answer(response)
            assertEquals(406, failed.error?.code)
            assertEquals(BidLossCode.bidPriceNotHighest().code, response.lossCode?.code)
        }
    }
}
