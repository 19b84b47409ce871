// Stand-in for the tracking receiver: keeps every tracking call it receives, with its section and
// parameters.
package com.meltarix.portal.stubs

object TrackingReceiver {
    val received = mutableListOf<Pair<String, String?>>()

    fun receive(section: String, parameters: String?) {
        received += section to parameters
    }
}
