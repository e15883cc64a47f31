/*
 * Forwards every tick and the finish of a CountDownTimer to one TimeOutCallback, so a caller can
 * run a countdown without subclassing the timer. start and cancel come from CountDownTimer itself.
 */
package com.thl.thl_advertlibrary.utils;

import android.os.CountDownTimer;

/**
 * A CountDownTimer that hands its ticks and its end to a callback.
 */
public class Fhad_TimeCount extends CountDownTimer {
    /**
     * Set once in the constructor; a null callback would throw on the first tick.
     */
    private final TimeOutCallback callback;

    public Fhad_TimeCount(long millisInFuture, long countDownInterval, TimeOutCallback callback) {
        super(millisInFuture, countDownInterval);
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        callback.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        callback.onFinish();
    }

    public interface TimeOutCallback {
        void onFinish();

        void onTick(long millisUntilFinished);
    }
}
