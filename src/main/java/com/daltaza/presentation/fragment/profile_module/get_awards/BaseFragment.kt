/*
 * Lets the awards package refer to lambda.BaseFragment as BaseFragment.
 */
package com.daltaza.presentation.fragment.profile_module.get_awards

typealias BaseFragment = lambda.BaseFragment
