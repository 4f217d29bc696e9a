/*
 * The pro-version subject starts with no value, so subscribers get nothing until one is published.
 */
package com.dradanor.util

import android.app.Activity
import com.dradanor.util.iab.IabHelper
import rx.subjects.BehaviorSubject

object IABManager {
    var iabHelper: IabHelper? = null
    val proVersionPurchased = BehaviorSubject.create<Boolean>()

    fun init(activity: Activity) {}

    fun stop(activity: Activity) {}
}
