/*
 * Adapts a Kotlin function that takes an Int to SeekBar's change callbacks. Progress values from
 * user drags are passed on; programmatic changes and touch start and stop are ignored.
 */
package com.lannemex.lsiw.activty;

import android.widget.SeekBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Function1<Integer, Unit> listener;

    /**
     * Package-private. The cast narrows the wildcard type so that invoke can be called with the
     * progress int.
     */
    ProgressListener(Function1<? super Integer,Unit> listener) {
        this.listener = (Function1<Integer, Unit>) listener;
    }

    // Only forwards changes made by the user
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            listener.invoke(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
