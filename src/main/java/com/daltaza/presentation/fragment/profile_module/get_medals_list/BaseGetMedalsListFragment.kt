/*
 * The medals list's base is the shared lambda.BaseFragment under another name.
 */
package com.daltaza.presentation.fragment.profile_module.get_medals_list

typealias BaseGetMedalsListFragment = lambda.BaseFragment
