// Stand-in for the push service (a server): each token it issues is new and random.
package com.google.android.gms.iid

import android.content.Context
import java.util.UUID

class InstanceID {
    /**
     * Both arguments are ignored and no server is reached. The real getToken makes a blocking
     * network call and can throw IOException.
     */
    fun getToken(senderId: String, scope: String) = UUID.randomUUID().toString()

    companion object {
        fun getInstance(context: Context) = InstanceID()
    }
}
