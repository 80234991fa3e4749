/*
 * Passes HTTP callback events to an optional PosListener: status, data and failure are each
 * forwarded unchanged, and a null listener turns them into no-ops. On failure, an ApiError whose
 * code is 1005 and whose cause is a ServerException first goes through the login-expiry check.
 * Only after that check does the listener's onFailure run.
 */
package com.talnevel.welriren.core

import com.talnevel.baselib.net.exception.ApiError
import com.talnevel.baselib.net.exception.ServerException
import com.talnevel.baselib.net.client.callback.HttpCallback
import com.talnevel.welriren.data.callback.PosListener
import com.talnevel.welriren.data.session.UserSession
import com.talnevel.welriren.global.HttpRequestErrorEvent
import de.greenrobot.event.EventBus
import io.reactivex.disposables.Disposable

class RequestSubscriber<T>(tag:String, private val callback: PosListener<T>?) : HttpCallback<T>(tag) {

    override fun onStatus(d: Disposable) {
        callback?.onStatus(d)
    }

    override fun onFailure(e: ApiError) {
        val cause = e.cause
        if (cause is ServerException) {
            val serverException = cause
            if (e.code == 1005) {
                handleLoginExpired(serverException)
            }
        }
        callback?.onFailure(e)
    }

    override fun onData(o: T) {
        callback?.onData(o)
    }

    // Logs the session out once and posts the event matching the server code
    private fun handleLoginExpired(c: ServerException) {
        // Server code "100" posts event 400 and "101" posts 401. The isLoggedIn guard means only
        // the first expired request clears the flag and posts an event. Any other code does
        // nothing.
        if (c.code == "100"&&UserSession.INSTANCE.isLoggedIn()) {
            UserSession.INSTANCE.setLoggedIn(false)
            EventBus.getDefault().post(HttpRequestErrorEvent(400, null))
            return
        }
        if (c.code == "101"&&UserSession.INSTANCE.isLoggedIn()) {
            UserSession.INSTANCE.setLoggedIn(false)
            EventBus.getDefault().post(HttpRequestErrorEvent(401, null))
            return
        }

    }



}
