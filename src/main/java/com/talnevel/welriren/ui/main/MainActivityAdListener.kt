/*
 * Handles a tap on the main-screen advertising dialog. With no link it asks the activity to
 * request the advertisement again; otherwise it opens the link and ad id in the in-app web page
 * activity for a result.
 */
package com.talnevel.welriren.ui.main

import android.content.Intent
import com.talnevel.welriren.data.response.MainAdvertisingResponse
import com.talnevel.welriren.ui.webview.CommonH5Activity
import com.talnevel.welriren.widget.dialog.AdvertisingDialog.AdvertisingClickListener

class MainActivityAdListener internal constructor(private val response: MainAdvertisingResponse, private val activity: MainActivity) : AdvertisingClickListener {

    override fun onAdvertisingClick() {
        // Null and empty links both take this branch.
        if (response.linkUrl.isNullOrEmpty()) {
            activity.requestAdvertising()
        } else {
            val intent = Intent(activity, CommonH5Activity::class.java)
            intent.putExtra("url", response.linkUrl)
            intent.putExtra("adId", response.adId)
            activity.startActivityForResult(intent, 100)
        }
    }

}
