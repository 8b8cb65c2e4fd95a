/*
 * Tab screen whose view setup only passes its label to the top bar's setTitle. Its dispatchAction does
 * nothing, and Tab2Frament_ViewBinding fills the top bar field.
 */
package com.lannemex.lsiw.fragment;

import butterknife.BindView;

import com.lannemex.lsiw.R;
import com.lannemex.lsiw.ad.AdFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class Tab2Frament extends AdFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab2;
    }

    @Override
    protected void initView() {
        topbar.setTitle("明星");
    }

    @Override
    protected void dispatchAction() {

    }

}
