package com.lannemex.lsiw.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * Base of every screen: sets the layout of getLayoutId(), binds the screen's _ViewBinding (when it
 * has one) and then calls init(). Tips are short toasts; showLoading keeps one loading dialog.
 * isImmersive() is the framework's own (public in Activity), so it is not declared here.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private QMUITipDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        init();
    }

    protected abstract int getLayoutId();

    /**
     * Runs once the layout is set and bound.
     */
    protected abstract void init();

    /**
     * Whether the screen wants a toolbar. The editor turns it off.
     */
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * The view only tells which screen part the tip is about; the text is shown as a toast.
     */
    public void showErrorTip(View view, String text) {
        showToast(text);
    }

    public void showSuccessTip(View view, String text) {
        showToast(text);
    }

    public void showStatus(View view, String text) {
        showToast(text);
    }

    public void showMessage(String text) {
        showToast(text);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a loading dialog with the given word until hideLoading is called.
     */
    public void showLoading(String text) {
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(text)
                .create();
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
