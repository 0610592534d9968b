/*
 * A local name here for the shared lambda.BaseFragment class.
 */
package com.daltaza.presentation.fragment.main_module.get_program

typealias BaseGetProgramFragment = lambda.BaseFragment
