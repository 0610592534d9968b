/*
 * Lets the history package refer to lambda.BaseFragment as BaseFragment.
 */
package com.daltaza.presentation.fragment.profile_module.get_history

typealias BaseFragment = lambda.BaseFragment
