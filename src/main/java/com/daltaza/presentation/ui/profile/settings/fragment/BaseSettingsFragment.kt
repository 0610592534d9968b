/*
 * Lets this settings package use lambda.BaseFragment as BaseSettingsFragment.
 */
package com.daltaza.presentation.ui.profile.settings.fragment

typealias BaseSettingsFragment = lambda.BaseFragment
