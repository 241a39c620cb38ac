// Stand-in for the mediation host's bidding types (com.cleversolutions.ads.bidding): the host keeps
// each unit's bid and outcome where it can read them.
package com.cleversolutions.ads.bidding

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONObject

class BidResponse(
    val data: JSONObject?, val seatId: String, val id: String, val currency: String,
    val price: Double, val adMarkup: String
)

class BiddingError(val code: Int, val message: String, val data: JSONObject?) {
    constructor(message: String) : this(0, message, null)

    override fun toString() = "$code: $message"
}

interface BiddingResponseListener {
    fun onBidResponse(response: JSONObject)
    fun onBidRequestFailed(error: BiddingError)
}

abstract class BiddingUnit(val type: Int, val data: MediationInfo, val isCrossMediation: Boolean) {
    private var bid: BidResponse? = null
    private var expiresAt = 0L

    /** The outcome of the last bid request: null after a success. */
    var error: BiddingError? = null
        private set

    val adMarkup: String? get() = bid?.adMarkup
    val price: Double get() = bid?.price ?: 0.0

    open val isAdCached: Boolean get() = bid != null

    /** True once the expiry delay has passed, and while no bid is held. */
    val isExpired: Boolean get() = bid == null || SystemClock.elapsedRealtime() >= expiresAt

    abstract fun bid(context: Context, adType: Int, adSettings: AdsSettings, floor: String)
    abstract fun initAgent(): MediationAgent
    abstract fun sendWinNotice(price: Double, listener: BiddingResponseListener)
    abstract fun sendLossNotice(lossReason: Int, price: Double)

    fun setBid(bid: BidResponse) {
        this.bid = bid
    }

    open fun resetBid() {
        bid = null
    }

    fun setExpiredDelay() {
        expiresAt = SystemClock.elapsedRealtime() + EXPIRED_DELAY_MILLIS
    }

    fun onRequestSuccess() {
        error = null
        Log.i("CAS", "Bid $type: $price")
    }

    fun onBidRequestFailed(error: BiddingError) {
        this.error = error
        Log.i("CAS", "Bid $type failed: $error")
    }

    companion object {
        const val EXPIRED_DELAY_MILLIS = 30 * 60_000L
    }
}
