/*
 * The supervision screens' base is lambda.BaseFragment under a local name.
 */
package com.daltaza.presentation.fragment.supervision_module

typealias SupervisionBaseFragment = lambda.BaseFragment
