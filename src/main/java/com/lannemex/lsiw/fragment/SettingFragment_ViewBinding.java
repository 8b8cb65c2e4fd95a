/*
 * Binds the fields of SettingFragment and connects five views to its viewClick handler, matching
 * the ids in its OnClick annotation. Each required lookup fails with the given description when
 * the view is absent. Clicks pass through DebouncingOnClickListener, which drops a click that
 * follows another too closely.
 */
package com.lannemex.lsiw.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lannemex.lsiw.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class SettingFragment_ViewBinding implements Unbinder {
    /**
     * References to the views that get click listeners here.
     */
    private View feedbackView;
    private View policyView;
    private View privacyView;
    private View aboutView;
    private View qibUserNoticeView;
    public SettingFragment_ViewBinding(final SettingFragment target, View source) {
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        View view;
        // qib_user_notice is both a bound field and a click source. It is found once as a plain
        // View, cast to TextView for the field, and then given a listener.
        view = Utils.findRequiredView(source, R.id.qib_user_notice, "field 'qibUserNotice' and method 'viewClick'");
        target.qibUserNotice = Utils.castView(view, R.id.qib_user_notice, "field 'qibUserNotice'", TextView.class);
        qibUserNoticeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickView) {
                target.viewClick(clickView);
            }
        });
        target.fl = Utils.findRequiredViewAsType(source, R.id.fl, "field 'fl'", FrameLayout.class);
        target.tvRecordNumber = Utils.findRequiredViewAsType(source, R.id.tvRecordNumber, "field 'tvRecordNumber'", TextView.class);
        // The remaining rows are click-only. Each is found, kept in a binder field and routed to
        // viewClick, which tells them apart by view id.
        view = Utils.findRequiredView(source, R.id.feedback, "method 'viewClick'");
        feedbackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.viewClick(clickView);
            }
        });
        view = Utils.findRequiredView(source, R.id.policy, "method 'viewClick'");
        policyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.viewClick(clickView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layoutPrivacy, "method 'viewClick'");
        privacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.viewClick(clickView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layoutAbout, "method 'viewClick'");
        aboutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.viewClick(clickView);
            }
        });
    }

    @Override public void unbind() {

    }
}
