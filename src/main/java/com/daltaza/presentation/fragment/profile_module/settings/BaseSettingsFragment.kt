/*
 * Two local names, both for the same shared lambda.BaseFragment class.
 */
package com.daltaza.presentation.fragment.profile_module.settings

typealias BaseSettingsFragment = lambda.BaseFragment
typealias ProfileBaseFragment = lambda.BaseFragment
