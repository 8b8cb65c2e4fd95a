package com.lannemex.lsiw.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

/**
 * Base of every page: inflates getLayoutResId(), binds the page's _ViewBinding (when it has one)
 * and then calls the set-up hooks. Each page overrides one of initView, setupViews, initViews and
 * initData; they run once the view exists, so getView() finds the page's views.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The host activity, set in onAttach.
     */
    protected FragmentActivity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        initView();
        setupViews();
        initViews();
        initData();
    }

    protected int getLayoutResId() {
        return 0;
    }

    protected void initView() {
    }

    protected void setupViews() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    /**
     * The view only tells which part of the page the tip is about; the text is shown as a toast.
     */
    public void showMessage(View view, String text) {
        showToast(text);
    }

    public void showTip(View view, String text) {
        showToast(text);
    }

    public void showErrorTip(View view, String text) {
        showToast(text);
    }

    public void showSuccessTip(View view, String text) {
        showToast(text);
    }

    private void showToast(String text) {
        Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show();
    }
}
