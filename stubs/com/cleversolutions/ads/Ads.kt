// Stand-in for the mediation host's public types (com.cleversolutions.ads): the host program that
// loads this plug-in can't be had here, so these hold just what the adapter reads.
package com.cleversolutions.ads

class AdSize(val width: Int, val height: Int)

class AdsSettings {
    var debugMode = false
    var userConsent = 0
    var ccpaStatus = 0
    var mutedAdSounds = false
}
