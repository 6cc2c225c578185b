/*
 * Routes named notifications to observers. Each name lazily gets its own java.util.Observable,
 * observers register under that name, and posting the name calls every observer registered for it
 * with an optional payload. One shared instance holds the name-to-observable map.
 */
package com.lanredor.arktrader.utils

import java.util.HashMap
import java.util.Observable
import java.util.Observer

class NotificationService private constructor() {
    companion object {
        @Volatile
        private var sInstance: NotificationService = NotificationService()

        val instance: NotificationService
            get() {
                return sInstance
            }
    }

    private val observables: HashMap<String, NotificationObservable> = HashMap<String, NotificationObservable>()

    /**
     * The observable for a name is created on first registration, so removing or posting a name
     * before any addObserver does nothing.
     */
    fun addObserver(notification: String, observer: Observer?) {
        var observable = observables[notification]
        if (observable == null) {
            observable = NotificationObservable()
            observables[notification] = observable
        }

        observable.addObserver(observer)
    }

    fun removeObserver(notification: String, observer: Observer?) {
        val observable = observables[notification]
        observable?.deleteObserver(observer)
    }

    /**
     * A null payload goes through the no-argument notifyObservers, so observers receive null as
     * their data.
     */
    fun postNotification(notification: String, `object`: Any?) {
        val observable = observables[notification]
        if (observable != null) {
            if (`object` == null) {
                observable.notifyObservers()
            } else {
                observable.notifyObservers(`object`)
            }
        }
    }

    /**
     * Observable only notifies after setChanged, so both overloads set the flag first; without it,
     * posts would reach nobody.
     */
    private inner class NotificationObservable : Observable() {
        override fun notifyObservers() {
            setChanged()
            super.notifyObservers()
        }

        override fun notifyObservers(data: Any?) {
            setChanged()
            super.notifyObservers(data)
        }
    }
}
