/*
 * Global holder for the ApplicationComponent; reading it before MailApplication sets it throws
 * UninitializedPropertyAccessException.
 */
package com.meltarix.portal.injection

object ComponentProvider {

    private lateinit var applicationComponent: ApplicationComponent

    @JvmStatic
    fun getApplicationComponent() = applicationComponent

    fun setApplicationComponent(component: ApplicationComponent) {
        applicationComponent = component
    }
}
