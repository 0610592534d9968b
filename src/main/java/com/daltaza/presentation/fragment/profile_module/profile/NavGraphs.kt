package com.daltaza.presentation.fragment.profile_module.profile

import androidx.navigation.NavGraph

/** The id of a graph's start destination under the name Navigation 2.4 gives it (2.3 calls it startDestination). */
val NavGraph.startDestinationId get() = startDestination
