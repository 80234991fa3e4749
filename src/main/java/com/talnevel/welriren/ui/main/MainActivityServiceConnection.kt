/*
 * Service binding callback that casts the binder it receives to the UDP service's binder type and
 * calls its start. A disconnect is only logged.
 */
package com.talnevel.welriren.ui.main

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.talnevel.welriren.service.ddpush.UenUDPService
import com.h.a.Logger

class MainActivityServiceConnection internal constructor() : ServiceConnection {
    /**
     * The cast expects the bound service to return its UdpServiceBinder, and any other binder type
     * throws ClassCastException.
     */
    override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
        Logger.d("MainActivity", "onServiceConnected")
        (iBinder as UenUDPService.UdpServiceBinder).start()
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        Logger.i("MainActivity", "onServiceDisconnected:" + componentName)
    }
}
