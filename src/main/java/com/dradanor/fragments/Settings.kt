/*
 * A preference screen that adds nothing to RxPreferenceFragment.
 */
package com.dradanor.fragments

import com.trello.rxlifecycle.components.RxPreferenceFragment

class Settings : RxPreferenceFragment()
