/*
 * LayoutFragment is just another name for lambda.BaseFragment.
 */
package com.daltaza.presentation.fragment.main_module.home

typealias LayoutFragment = lambda.BaseFragment
