/*
 * Shows four buttons, each of which launches a media pick through one shared
 * ActivityResultLauncher, and reports the outcome in the top bar. The launcher is registered in
 * onAttach with PickMediaContract. Each click handler builds a MediaRequest tagged with its own
 * request code from 1 to 4, and onPickResult branches on that code from the returned MediaResult.
 * Views are fetched through findCachedView, which keeps lookups in viewCache until onDestroyView
 * empties it.
 */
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

    /**
     * Null until onAttach runs; the click handlers skip launching while it is null.
     */
    private ActivityResultLauncher<MediaRequest> resultLauncher;
    /**
     * Maps view ids to views found under getView(). Only successful lookups are stored.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_test;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(R.id.topbar)).setTitle("kotlin媒体库调用写法");
        TestFragment fragment = this;
        ((Button) findCachedView(R.id.btnSingleImage)).setOnClickListener((v) -> onSingleImageClick(fragment, v));
        ((Button) findCachedView(R.id.btnMultiImage)).setOnClickListener((v) -> onMultiImageClick(fragment, v));
        ((Button) findCachedView(R.id.btnVideo)).setOnClickListener((v) -> onVideoClick(fragment, v));
        ((Button) findCachedView(R.id.btnAudio)).setOnClickListener((v) -> onAudioClick(fragment, v));
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TestFragment fragment = this;
        // Registration happens during attach, before the fragment is started, as the Activity
        // Result API requires. Every result is routed to onPickResult.
        this.resultLauncher = registerForActivityResult(new PickMediaContract(), (result) -> onPickResult(fragment, result));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied once the view is destroyed, so a recreated view never receives views from the
        // old hierarchy.
        clearViewCache();
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Returns the cached view for the id, or finds it under the root view and caches it. It
     * returns null when there is no root view yet or the id is absent. Misses are not cached, so a
     * later call tries again.
     */
    public View findCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = getView();
            if (view != null && (view = view.findViewById(id)) != null) {
                viewCache.put(id, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    private static void onSingleImageClick(TestFragment fragment, View view) {
        ActivityResultLauncher<MediaRequest> resultLauncher = fragment.resultLauncher;
        if (resultLauncher != null) {
            MediaRequest request = new MediaRequest();
            request.selectImage();
            // Request code 1 tells onPickResult to show the returned data as is.
            request.setRequestCode(1);
            resultLauncher.launch(request);
        }
    }

    private static void onMultiImageClick(TestFragment fragment, View view) {
        ActivityResultLauncher<MediaRequest> resultLauncher = fragment.resultLauncher;
        if (resultLauncher != null) {
            MediaRequest request = new MediaRequest();
            request.selectImage();
            // Allows up to 9 images; code 2 makes onPickResult report the result as an image
            // count.
            request.setMaxCount(9);
            request.setRequestCode(2);
            resultLauncher.launch(request);
        }
    }

    private static void onVideoClick(TestFragment fragment, View view) {
        ActivityResultLauncher<MediaRequest> resultLauncher = fragment.resultLauncher;
        if (resultLauncher != null) {
            MediaRequest request = new MediaRequest();
            request.selectVideo();
            request.setMaxCount(9);
            // Code 3 makes onPickResult word the message as a video count.
            request.setRequestCode(3);
            resultLauncher.launch(request);
        }
    }

    private static void onAudioClick(TestFragment fragment, View view) {
        ActivityResultLauncher<MediaRequest> resultLauncher = fragment.resultLauncher;
        if (resultLauncher != null) {
            MediaRequest request = new MediaRequest();
            request.selectAudio();
            request.setMode(2);
            request.setMaxCount(9);
            request.setOption(1);
            // Code 4 makes onPickResult word the message as an audio count.
            request.setRequestCode(4);
            resultLauncher.launch(request);
        }
    }

    private static void onPickResult(TestFragment fragment, MediaResult result) {
        // A failed pick produces no message.
        if (result.isSuccess()) {
            int requestCode = result.getRequestCode();
            // Code 1 shows the data directly. Codes 2, 3 and 4 wrap it in a count sentence, and
            // any other code is ignored.
            if (requestCode == 1) {
                fragment.showMessage((QMUITopBarLayout) fragment.findCachedView(R.id.topbar), result.getData());
                return;
            }
            if (requestCode == 2) {
                fragment.showMessage((QMUITopBarLayout) fragment.findCachedView(R.id.topbar), "选择了" + result.getData() + "张图片");
            } else if (requestCode == 3) {
                fragment.showMessage((QMUITopBarLayout) fragment.findCachedView(R.id.topbar), "选择了" + result.getData() + "个视频");
            } else {
                if (requestCode != 4) {
                    return;
                }
                fragment.showMessage((QMUITopBarLayout) fragment.findCachedView(R.id.topbar), "选择了" + result.getData() + "个音频");
            }
        }
    }
}
