/*
 * Gives BaseActivity a second name for the experience activity package.
 */
package com.daltaza.presentation.ui.experience.activity

typealias BaseExperienceActivity = com.daltaza.presentation.activity.BaseActivity
