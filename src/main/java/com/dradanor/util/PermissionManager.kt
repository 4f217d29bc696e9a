package com.dradanor.util

import rx.subjects.BehaviorSubject

object PermissionManager {
    val camera = BehaviorSubject.create<Boolean>()
    val readExternalStorage = BehaviorSubject.create<Boolean>()

    fun checkPermissions() {}
}
