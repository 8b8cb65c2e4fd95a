/*
 * Tab screen that adds a right-side button to the top bar through addRightTextButton. Pressing that button asks
 * PermissionHelper for MANAGE_EXTERNAL_STORAGE with a reason string. A grant shows a short toast
 * and a denial does nothing.
 */
package com.lannemex.lsiw.fragment;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lannemex.lsiw.R;
import com.lannemex.lsiw.ad.AdFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import media.picker.core.util.permission.PermissionHelper;

public class Tab3Frament extends AdFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.list)
    RecyclerView list;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab3;
    }

    @Override
    protected void initView() {
        topbar.setTitle("权限申请调用");
        // addRightTextButton receives the button label and the id topbar_right_btn, and the click listener is set
        // on what it returns.
        topbar.addRightTextButton("选择", R.id.topbar_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Requests through the activity field, not through the fragment as the ColorMo
                // screens do with requestFromFragment.
                PermissionHelper.request(Tab3Frament.this.activity, "用于保存图片", new PermissionHelper.Callback() {
                    @Override public void onDenied() {
                    }

                    @Override public void onGranted() {
                        Toast.makeText(Tab3Frament.this.activity, "已申请权限", Toast.LENGTH_SHORT).show();
                    }
                }, "android.permission.MANAGE_EXTERNAL_STORAGE");
            }
        });

    }

    @Override
    protected void dispatchAction() {
    }
}
