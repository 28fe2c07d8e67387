/*
 * Turns Android's CountDownTimer into a single delay: the interval equals the total time, so tick
 * callbacks carry nothing and only onFinish matters.
 */
package io.tormera.sdk

import android.os.CountDownTimer

/**
 * Calls onFinish once millisInFuture has passed after start(); start() restarts the count and
 * stop() cancels it.
 */
internal class CountdownTimer(millisInFuture: Long, private val onFinish: () -> Unit) {
    /**
     * Built once per instance with interval equal to total, so start() and stop() always act on
     * this same timer.
     */
    private val timer = object : CountDownTimer(millisInFuture, millisInFuture) {
        override fun onTick(millisUntilFinished: Long) = Unit

        override fun onFinish() = this@CountdownTimer.onFinish()
    }

    fun start() {
        timer.start()
    }

    fun stop() = timer.cancel()
}
