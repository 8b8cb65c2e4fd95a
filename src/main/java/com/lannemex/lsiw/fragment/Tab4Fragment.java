/*
 * Tab screen that shows how to call the media picker from Java. A top-bar button launches a
 * picture-only request with request code 1 through a launcher built on PickerContract. The result
 * callback is empty, so a pick has no further effect on this screen.
 */
package com.lannemex.lsiw.fragment;

import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lannemex.lsiw.R;
import com.lannemex.lsiw.ad.AdFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import media.picker.core.param.PickerParameter;
import media.picker.core.result.PickerResult;
import media.picker.core.result.contract.PickerContract;

public class Tab4Fragment extends AdFragment  {

    @BindView(R.id.topbar)

    QMUITopBarLayout topbar;
    @BindView(R.id.list)
    RecyclerView list;
    private ActivityResultLauncher<PickerParameter> resultLauncher;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab4;
    }

    @Override
    protected void initView() {
        topbar.setTitle("java媒体库调用写法");
        // The launcher is assigned before the button listener is attached, and the click reads the
        // field only when pressed, so the launcher exists by the first click.
        resultLauncher = registerForActivityResult(new PickerContract(),
                new ActivityResultCallback<PickerResult>() {
                    @Override public void onActivityResult(PickerResult result) {
                    }
                });
        topbar.addRightTextButton("选择", R.id.topbar_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ActivityResultLauncher<PickerParameter> launcher = Tab4Fragment.this.resultLauncher;
                PickerParameter request = new PickerParameter();
                request.pictureOnly();
                // Request code 1 comes back on the PickerResult, though the callback here does not
                // read it.
                request.setRequestCode(1);
                launcher.launch(request);
            }
        });
    }

    @Override
    protected void dispatchAction() {
    }
}
