package com.lannemex.lsiw.activty;

import android.widget.SeekBar;

import g.s;
import g.z.c.l;

/**
 * Adapts a seek bar to a single Integer callback. Touch start and stop events are ignored.
 */
public final class ProgressListener implements SeekBar.OnSeekBarChangeListener {
    final l<Integer, s> listener;

    ProgressListener(l<? super Integer,s> listener) {
        // The cast narrows the wildcard type. invoke is only ever called with Integer progress
        // values.
        this.listener = (l<Integer, s>) listener;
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
