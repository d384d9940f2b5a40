package com.cyratix.CyraTix;

import android.os.Handler;

/** A timer that calls back on the thread that created it. */
public class GKTimer extends Handler implements Runnable {
    public interface OnTimerEvent {
        void OnTimer();
    }

    private final long delayMs;
    private final boolean oneShot;
    private boolean timerRunning = false;
    private OnTimerEvent onTimerEvent;

    /**
     * Creates a new timer.
     *
     * @param delayMs the delay in milliseconds
     * @param oneShot if true, the timer fires once after the delay
     */
    public GKTimer( long delayMs, boolean oneShot ) {
        this.delayMs = delayMs;
        this.oneShot = oneShot;
    }

    public final void setOnTimerEvent( OnTimerEvent onTimerEvent ) {
        this.onTimerEvent = onTimerEvent;
    }

    /** Starts the timer. */
    public final void start() {
        // Calling start while the timer is running does nothing, so the runnable is never queued
        // twice.
        if ( !timerRunning ) {
            timerRunning = true;
            // One-shot waits delayMs once. Repeating fires at once, then every delayMs from run.
            // After a one-shot fires, timerRunning stays true, so start does nothing until stop is
            // called.
            if ( oneShot ) {
                postDelayed( this, delayMs );
            } else {
                post( this );
            }
        }
    }

    /** Halts the timer. */
    public final void stop() {
        timerRunning = false;
        removeCallbacks( this );
    }

    @Override
    public void run() {
        // A callback already queued when stop ran sees the cleared flag and neither fires nor
        // reposts.
        if ( timerRunning ) {
            if ( onTimerEvent != null ) {
                onTimerEvent.OnTimer();
            }
            if ( !oneShot ) {
                postDelayed( this, delayMs );
            }
        }
    }
}
