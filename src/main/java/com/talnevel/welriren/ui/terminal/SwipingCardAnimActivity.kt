/*
 * Shows the card prompt screen: it sets the title, shows AppHolder's activity code as the terminal
 * number and starts three looping translate animations. The screen closes in three cases. On back
 * press it returns RESULT_CANCELED. When onEventMainThread gets status 1015, it toasts the
 * CommonError message and cancels. When it gets status 1008, it toasts a disconnect notice and
 * returns RESULT_OK. Any other status, or a null event, is only logged.
 */
package com.talnevel.welriren.ui.terminal

import android.app.Activity
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Toast
import com.talnevel.welriren.R
import com.talnevel.welriren.data.session.AppHolder
import com.talnevel.welriren.global.CommonError
import com.talnevel.welriren.global.UenPosEvent
import com.talnevel.welriren.ui.base.UenBaseActivity
import kotlinx.android.synthetic.main.terminal_activity_swiping_card_anim.*

class SwipingCardAnimActivity : UenBaseActivity() {
    companion object {}

    override fun getLayoutId(): Int {
        return R.layout.terminal_activity_swiping_card_anim
    }

    override fun initData() {
    }

    override fun init() {
        tvTitleBarCenter.text = "请刷卡"
        tvTerminalNo.text = AppHolder.INSTANCE.activityCode
        startCardAnimations()
        tvFlashToPhonePay.text = "云闪付"
    }

    /** 开启动画 */
    private fun startCardAnimations() {
        // 刷卡动画
        val swipeCardAnim = TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.1f,
            Animation.RELATIVE_TO_PARENT, 0.1f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f)
        // The swipe image moves horizontally from -10% to +10% of the parent's width, for example
        // -108 to +108 px in a 1080 px parent. Each pass takes 1200 ms, and the animation restarts
        // from the beginning forever instead of reversing.
        swipeCardAnim.duration = 1200
        swipeCardAnim.repeatCount = Animation.INFINITE
        swipeCardAnim.repeatMode = Animation.RESTART
        ivSwipe.animation = swipeCardAnim

        // 插卡上下动画
        val icCardAnim = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.05f)
        // The inserted card only moves up, by 5% of the parent's height, on the same 1200 ms
        // endless loop.
        icCardAnim.duration = 1200
        icCardAnim.repeatCount = Animation.INFINITE
        icCardAnim.repeatMode = Animation.RESTART
        ivIc.animation = icCardAnim

        // 挥卡动画
        val handAnim = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.2f)
        // The hand moves up by 20% of the parent's height, which is four times the card's travel.
        handAnim.duration = 1200
        handAnim.repeatCount = Animation.INFINITE
        handAnim.repeatMode = Animation.RESTART
        ivPosHand.animation = handAnim
    }

    override fun onBackPressed() {
        // The result is set before super, so the caller gets RESULT_CANCELED when the back press
        // finishes the activity.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    fun onEventMainThread(event: UenPosEvent?) {
        com.h.a.Logger.d("SwipingCardAnimActivity", "[onEventMainThread] status->${event?.status}")
        val status = event?.status
        when (status) {
            1015 -> {
                // Status 1015 expects data to be a CommonError; if it has no message, no toast is
                // shown but the screen still closes.
                val error = event?.data as CommonError
                error.msg?.let {
                    Toast.makeText(applicationContext, it, Toast.LENGTH_SHORT).show()
                }
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            1008 -> {
                Toast.makeText(applicationContext, "蓝牙连接已断开", Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
