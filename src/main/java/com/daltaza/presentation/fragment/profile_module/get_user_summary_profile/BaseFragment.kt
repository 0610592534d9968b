/*
 * Lets this profile package use lambda.BaseFragment as BaseFragment.
 */
package com.daltaza.presentation.fragment.profile_module.get_user_summary_profile

typealias BaseFragment = lambda.BaseFragment
