/*
 * A fragment with no behavior beyond what RxFragment provides.
 */
package com.dradanor.fragments

import com.trello.rxlifecycle.components.RxFragment

class ProVersionScreen : RxFragment()
