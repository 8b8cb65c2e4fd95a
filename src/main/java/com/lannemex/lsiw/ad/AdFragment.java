package com.lannemex.lsiw.ad;

import android.widget.FrameLayout;

import com.lannemex.lsiw.base.BaseFragment;

/**
 * Base of the pages that may show ads. Its layout is getLayoutId() unless a page overrides
 * getLayoutResId(). A queued action runs once the ad step is done; ads are off
 * (AdConfig.adDisabled), so requestAction() and showAd() run it at once.
 */
public abstract class AdFragment extends BaseFragment {

    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected int getLayoutResId() {
        return getLayoutId();
    }

    /**
     * Runs the queued action (dispatchAction, handleAction) after the ad step.
     */
    public void requestAction() {
        dispatchAction();
        handleAction();
    }

    /**
     * The same as requestAction(), under the name some pages use.
     */
    public void showAd() {
        requestAction();
    }

    /**
     * The queued action. Does nothing by default; a page overrides this or handleAction().
     */
    protected void dispatchAction() {
    }

    protected void handleAction() {
    }

    /**
     * Shows a banner ad in container. The ad network has only a stand-in here (AdManager), so the
     * container stays empty.
     */
    public void showBannerAd(FrameLayout container) {
    }
}
