/*
 * Binds the only field of Tab2Frament, the top bar, from the inflated view. The lookup fails with
 * the field description if the id is missing or the view is not a QMUITopBarLayout.
 */
package com.lannemex.lsiw.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lannemex.lsiw.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class Tab2Frament_ViewBinding implements Unbinder {
    public Tab2Frament_ViewBinding(Tab2Frament target, View source) {
        target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    }

    @Override public void unbind() {

    }
}
