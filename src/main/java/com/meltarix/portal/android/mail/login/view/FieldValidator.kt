/*
 * Checks login field input against the platform's email pattern.
 */
package com.meltarix.portal.android.mail.login.view

import android.util.Patterns

object FieldValidator {

    /**
     * One or more characters with no @ and no whitespace, so "user1" matches but "user 1" does
     * not.
     */
    private val USER_NAME = Regex("[^@\\s]+")

    /** A user id is an email address; with isWebDeBrand a bare user name passes too. */
    fun isInvalidUserId(email: String, isWebDeBrand: Boolean) =
        !Patterns.EMAIL_ADDRESS.matcher(email).matches() && !(isWebDeBrand && USER_NAME.matches(email))
}
