/*
 * Home tab screen. During view setup it shows a banner ad in the fl container, passes its label to
 * the top bar's setTitle and calls requestAction. Its own dispatchAction does nothing.
 * HomeFrament_ViewBinding fills its fields.
 */
package com.lannemex.lsiw.fragment;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lannemex.lsiw.R;
import com.lannemex.lsiw.ad.AdFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class HomeFrament extends AdFragment {
    @BindView(R.id.fl)
    FrameLayout fl;
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;

    @BindView(R.id.list)
    RecyclerView list;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_ui;
    }

    @Override
    protected void initView() {
        showBannerAd(fl);
        topbar.setTitle("首页");
        requestAction();
    }

    @Override
    protected void dispatchAction() {

    }

}
