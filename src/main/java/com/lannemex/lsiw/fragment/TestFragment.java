package com.lannemex.lsiw.fragment;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;

import com.lannemex.lsiw.R;
import com.lannemex.lsiw.base.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import media.picker.core.request.MediaRequest;
import media.picker.core.result.MediaResult;
import media.picker.core.result.contract.PickMediaContract;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TestFragment extends BaseFragment {

    private ActivityResultLauncher<MediaRequest> resultLauncher;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_test;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(R.id.topbar)).setTitle("kotlin媒体库调用写法");
        TestFragment fragment = this;
        ((Button) findCachedView(R.id.btnSingleImage)).setOnClickListener((v) -> onOption1Click(fragment, v));
        ((Button) findCachedView(R.id.btnMultiImage)).setOnClickListener((v) -> onOption2Click(fragment, v));
        ((Button) findCachedView(R.id.btnVideo)).setOnClickListener((v) -> onOption3Click(fragment, v));
        ((Button) findCachedView(R.id.btnAudio)).setOnClickListener((v) -> onOption4Click(fragment, v));
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TestFragment fragment = this;
        // Registered in onAttach because the AndroidX result API requires registration before the
        // fragment starts; the click handlers skip launching while this is still null.
        ActivityResultLauncher<MediaRequest> registerForActivityResult = registerForActivityResult(new PickMediaContract(), (result) -> onPickResult(fragment, result));
        this.resultLauncher = registerForActivityResult;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared here so that a recreated view hierarchy never receives views cached from the
        // destroyed one.
        clearViewCache();
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Returns the cached view for id. On a miss it searches getView() and caches only a non-null
     * result, so it returns null before the view exists or when the id is absent.
     */
    public View findCachedView(int id) {
        Map cache = viewCache;
        View view = (View) cache.get(id);
        if (view == null) {
            view = getView();
            if (view != null && (view = view.findViewById(id)) != null) {
                cache.put(id, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    private static void onOption1Click(TestFragment fragment, View it) {
        ActivityResultLauncher<MediaRequest> resultLauncher = fragment.resultLauncher;
        if (resultLauncher != null) {
            MediaRequest r = new MediaRequest();
            r.selectImage();
            // Request codes 1 to 4 are matched in onPickResult, so changing a code here means
            // changing the branch there too.
            r.setRequestCode(1);
            resultLauncher.launch(r);
        }
    }

    private static void onOption2Click(TestFragment fragment, View it) {
        ActivityResultLauncher<MediaRequest> resultLauncher = fragment.resultLauncher;
        if (resultLauncher != null) {
            MediaRequest r = new MediaRequest();
            r.selectImage();
            r.setMaxCount(9);
            r.setRequestCode(2);
            resultLauncher.launch(r);
        }
    }

    private static void onOption3Click(TestFragment fragment, View it) {
        ActivityResultLauncher<MediaRequest> resultLauncher = fragment.resultLauncher;
        if (resultLauncher != null) {
            MediaRequest r = new MediaRequest();
            r.selectVideo();
            r.setMaxCount(9);
            r.setRequestCode(3);
            resultLauncher.launch(r);
        }
    }

    private static void onOption4Click(TestFragment fragment, View it) {
        ActivityResultLauncher<MediaRequest> resultLauncher = fragment.resultLauncher;
        if (resultLauncher != null) {
            MediaRequest r = new MediaRequest();
            r.selectAudio();
            r.setMode(2);
            r.setMaxCount(9);
            r.setOption(1);
            r.setRequestCode(4);
            resultLauncher.launch(r);
        }
    }

    /**
     * Only successful results are shown. Code 1 shows the data as is, codes 2 to 4 wrap it in a
     * count message for the picked media type, and any other code is ignored.
     */
    private static void onPickResult(TestFragment fragment, MediaResult result) {
        if (result.isSuccess()) {
            int selectMode = result.getRequestCode();
            if (selectMode == 1) {
                fragment.showMessage((QMUITopBarLayout) fragment.findCachedView(R.id.topbar), result.getData());
                return;
            }
            if (selectMode == 2) {
                fragment.showMessage((QMUITopBarLayout) fragment.findCachedView(R.id.topbar), "选择了" + result.getData() + "张图片");
            } else if (selectMode == 3) {
                fragment.showMessage((QMUITopBarLayout) fragment.findCachedView(R.id.topbar), "选择了" + result.getData() + "个视频");
            } else {
                if (selectMode != 4) {
                    return;
                }
                fragment.showMessage((QMUITopBarLayout) fragment.findCachedView(R.id.topbar), "选择了" + result.getData() + "个音频");
            }
        }
    }
}
