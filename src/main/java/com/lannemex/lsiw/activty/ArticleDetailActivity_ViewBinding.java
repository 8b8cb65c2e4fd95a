/*
 * Assigns ArticleDetailActivity's top bar, progress web view and banner container from the
 * inflated layout by ID. Each lookup throws, naming the field, when the view is missing or of the
 * wrong type, so the layout must contain all three. unbind leaves them assigned.
 */
package com.lannemex.lsiw.activty;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lannemex.lsiw.R;
import com.lannemex.lsiw.view.ProgressWebView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class ArticleDetailActivity_ViewBinding implements Unbinder {
    public ArticleDetailActivity_ViewBinding(ArticleDetailActivity target, View source) {
        target.topBar = Utils.findRequiredViewAsType(source,
                R.id.topbar,
                "field 'topBar'",
                QMUITopBarLayout.class);
        target.webView = Utils.findRequiredViewAsType(source,
                R.id.webView,
                "field 'webView'",
                ProgressWebView.class);
        target.bannerView = Utils.findRequiredViewAsType(source,
                R.id.bannerView,
                "field 'bannerView'",
                ViewGroup.class);
    }

    @Override public void unbind() {
    }
}
