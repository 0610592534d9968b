/*
 * The experience fragments' base is lambda.BaseFragment under a local name.
 */
package com.daltaza.presentation.ui.experience.fragment

typealias BaseExperienceFragment = lambda.BaseFragment
