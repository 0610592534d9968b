/*
 * The evaluator screens' base is lambda.BaseFragment under a local name.
 */
package com.daltaza.presentation.ui.evaluator.fragment

typealias BaseEvaluatorFragment = lambda.BaseFragment
