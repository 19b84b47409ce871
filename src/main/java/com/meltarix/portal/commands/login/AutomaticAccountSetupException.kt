/*
 * A setup failure holding a numeric error code and an optional brand.
 */
package com.meltarix.portal.commands.login

class AutomaticAccountSetupException(val errorType: Int, val eueBrand: String?) :
    Exception("Automatic account setup failed with $errorType")
