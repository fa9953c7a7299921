/*
 * Countdown timer that forwards each tick and the final finish callback to an optional listener.
 */
package com.cloud.baobabsland.manager

import android.os.CountDownTimer

class TickCountDownTimer(millisInFuture: Long, countDownInterval: Long)
    : CountDownTimer(millisInFuture, countDownInterval) {

    interface TickListener {
        fun onTick(millisUntilFinished: Long)

        fun onFinish()
    }

    /**
     * While this is null, both callbacks are dropped without effect.
     */
    var listener: TickListener? = null

    override fun onTick(millisUntilFinished: Long) {
        listener?.onTick(millisUntilFinished)
    }

    override fun onFinish() {
        listener?.onFinish()
    }

}
