/*
 * Click handler that flips the stored voice-prompt preference and sets the tapped view's
 * background to the matching open or closed icon.
 */
package com.talnevel.welriren.ui.main.dealing

import android.view.View
import com.talnevel.welriren.R
import com.talnevel.welriren.utils.AppPreferences

internal object VoiceToggleClickListener : View.OnClickListener {
    override fun onClick(p: View) {
        if (AppPreferences.voice) {
            p.setBackgroundResource(R.drawable.ic_dealing_prompt_voice_close)
            AppPreferences.voice = false
        } else {
            p.setBackgroundResource(R.drawable.ic_dealing_prompt_voice_open)
            AppPreferences.voice = true
        }
    }

}
