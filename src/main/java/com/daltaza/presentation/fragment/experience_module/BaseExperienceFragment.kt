/*
 * Gives this package a local name for the shared lambda.BaseFragment.
 */
package com.daltaza.presentation.fragment.experience_module

typealias BaseExperienceFragment = lambda.BaseFragment
