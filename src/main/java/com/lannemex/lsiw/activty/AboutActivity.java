/*
 * Shows the about screen. init titles the top bar, adds a back button that finishes the activity
 * and fills in the version label, using views bound from about_ui.
 */
package com.lannemex.lsiw.activty;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.lannemex.lsiw.R;
import com.lannemex.lsiw.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.version)
    TextView version;

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.about_ui;
    }

    @Override
    protected void init() {
        topBar.setTitle("关于我们");
        topBar.addLeftImageButton(R.mipmap.back_white_icon, R.id.topbar_right_btn).setOnClickListener(this::onBackClick);
        version.setText("V1.2");
    }

}
