/*
 * Binds FeedbackActivity's top bar and text box by ID and routes clicks on btnSubmit to
 * onViewClick. The button reference is kept in a field. unbind is empty, so neither the listener
 * nor the target fields are cleared.
 */
package com.lannemex.lsiw.activty;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lannemex.lsiw.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class FeedbackActivity_ViewBinding implements Unbinder {
    private View btnSubmit;

    public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
        target.topBar = Utils.findRequiredViewAsType(source,
                R.id.topbar,
                "field 'topBar'",
                QMUITopBarLayout.class);
        target.etContent = Utils.findRequiredViewAsType(source,
                R.id.etContent,
                "field 'etContent'",
                EditText.class);
        btnSubmit = Utils.findRequiredView(source, R.id.btnSubmit, "method 'onViewClick'");
        // The debouncing wrapper drops repeated clicks that arrive in quick succession, so one tap
        // submits once.
        btnSubmit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override public void unbind() {
    }
}
