/*
 * handleActivityResult always returns false, so no activity result is ever claimed here.
 */
package com.dradanor.util.iab

import android.content.Intent

class IabHelper {
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false
}
