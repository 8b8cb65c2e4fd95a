package com.lannemex.lsiw.activty;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.lannemex.lsiw.R;
import com.lannemex.lsiw.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Shows the privacy policy (type 0) or the user agreement (type 1) from the pages in assets.
 */
public class PrivacyActivity extends BaseActivity {
    private static final String EXTRA_TYPE = "type";

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void init() {
        boolean agreement = getIntent().getIntExtra(EXTRA_TYPE, 0) == 1;
        QMUITopBarLayout topBar = findViewById(R.id.topbar);
        topBar.setTitle(agreement ? "用户协议" : "隐私政策");
        topBar.addLeftImageButton(R.mipmap.back_white_icon, R.id.topbar_right_btn).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(agreement ? "file:///android_asset/user_agreement.html" : "file:///android_asset/privacy_policy.html");
    }
}
