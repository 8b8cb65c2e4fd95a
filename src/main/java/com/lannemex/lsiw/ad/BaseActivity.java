package com.lannemex.lsiw.ad;

import android.widget.FrameLayout;

/**
 * Base of the screens that may show ads. A queued action runs once the ad step is done; ads are off
 * (AdConfig.adDisabled), so it runs at once.
 */
public abstract class BaseActivity extends com.lannemex.lsiw.base.BaseActivity {

    /**
     * Runs handlePendingAction() after the ad step.
     */
    public void requestPendingAction() {
        handlePendingAction();
    }

    /**
     * Runs handleSelectedTool() after the ad step.
     */
    public void onToolSelected() {
        handleSelectedTool();
    }

    /**
     * The action queued before requestPendingAction(). Does nothing by default.
     */
    protected void handlePendingAction() {
    }

    /**
     * The action queued before onToolSelected(). Does nothing by default.
     */
    protected void handleSelectedTool() {
    }

    /**
     * Shows a banner ad in container. The ad network has only a stand-in here (AdManager), so the
     * container stays empty.
     */
    public void showBanner(FrameLayout container) {
    }
}
