/*
 * Settings tab. It shows a banner ad, a record number when one is configured, and a toggle for
 * personalised recommendations that is visible only on some build channels. Every clickable row
 * goes to viewClick. That method opens a screen through PrivacyActivity.start or an Intent, or it
 * flips the RecommendSettings flag, refreshes the toggle text and shows a toast.
 * SettingFragment_ViewBinding supplies the views and the click wiring.
 */
package com.lannemex.lsiw.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.lannemex.lsiw.R;
import com.lannemex.lsiw.activty.AboutActivity;
import com.lannemex.lsiw.activty.FeedbackActivity;
import com.lannemex.lsiw.activty.PrivacyActivity;
import com.lannemex.lsiw.ad.AdConfig;
import com.lannemex.lsiw.ad.AdFragment;
import com.lannemex.lsiw.ad.RecommendSettings;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class SettingFragment extends AdFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.qib_user_notice)
    TextView qibUserNotice;
    @BindView(R.id.fl)
    FrameLayout fl;
    @BindView(R.id.tvRecordNumber)
    TextView tvRecordNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_ui;
    }

    @Override
    protected void initView() {
        showBannerAd(fl);
        topBar.setTitle("我的");
        refreshNoticeText();
        // The channel string resource identifies the build. For vivo, xiaomi and baidu the toggle
        // row is shown; elsewhere GONE removes it from the layout.
        if ("vivo".equals(getString(R.string.channel))
                || "xiaomi".equals(getString(R.string.channel))
                || "baidu".equals(getString(R.string.channel))) {
            qibUserNotice.setVisibility(View.VISIBLE);
        } else {
            qibUserNotice.setVisibility(View.GONE);
        }
        // When no record number is configured, the text view keeps its layout default.
        if (!TextUtils.isEmpty(AdConfig.recordNumber)) {
            tvRecordNumber.setText(AdConfig.recordNumber);
        }
    }

    @OnClick({R.id.policy,
            R.id.layoutPrivacy, R.id.layoutAbout,
            R.id.feedback,
            R.id.qib_user_notice
    })
    public void viewClick(View view) {
        Intent intent = null;
        // The policy, privacy and toggle cases return early. Only about and feedback fall through
        // to the shared startActivity below.
        switch (view.getId()) {
            case R.id.policy:
                PrivacyActivity.start(getContext(), 1);
                return;
            case R.id.layoutPrivacy:
                PrivacyActivity.start(getContext(), 0);
                return;
            case R.id.layoutAbout:
                intent = new Intent(getActivity(), AboutActivity.class);
                break;
            case R.id.feedback:
                intent = new Intent(getActivity(), FeedbackActivity.class);
                break;
            case R.id.qib_user_notice:
                // Reads, inverts and stores the flag, then redraws the label from the stored
                // value, so the label and the toast always match it.
                boolean newValue = !RecommendSettings.isEnabled();
                RecommendSettings.setEnabled(newValue);
                refreshNoticeText();
                Toast.makeText(getActivity(), newValue ? "个性化推荐已开启" : "个性化推荐已关闭", Toast.LENGTH_SHORT).show();
                return;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void refreshNoticeText() {
        // The text is taken from the stored flag each time, so it matches after any toggle.
        qibUserNotice.setText(RecommendSettings.isEnabled() ? "个性化推荐  ·  已开启" : "个性化推荐  ·  已关闭");
    }

}
