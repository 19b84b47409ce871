/*
 * Builds NavigationDrawerViewModel with the SavedStateHandle the framework restores for the owner,
 * seeded from defaultArgs, so arguments such as the account id can be read through the handle.
 */
package com.meltarix.portal.navigationDrawer.viewmodel

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

class NavigationDrawerViewModelFactory(owner: SavedStateRegistryOwner, defaultArgs: Bundle?) :
    AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * Works only for NavigationDrawerViewModel; the cast throws ClassCastException for any other
     * class.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
        modelClass.cast(NavigationDrawerViewModel(handle))!!
}
