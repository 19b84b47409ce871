// Stand-in for the app store's billing service: every purchase stays unpaid, unless a test's own
// call to acceptNextPayment lets the next one succeed.
package com.meltarix.portal.stubs

import java.util.UUID

object BillingService {

    class Purchase(val sku: String, val token: String)

    private var isNextPaymentAccepted = false

    fun acceptNextPayment() {
        isNextPaymentAccepted = true
    }

    fun purchase(sku: String): Purchase? {
        if (!isNextPaymentAccepted) return null
        isNextPaymentAccepted = false
        return Purchase(sku, UUID.randomUUID().toString())
    }
}
