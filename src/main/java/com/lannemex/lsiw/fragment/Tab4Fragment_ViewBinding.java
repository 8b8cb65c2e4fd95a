/*
 * Binds the list and top bar fields of a Tab4Fragment from the given root view by id. Each lookup
 * must find a view of the expected type, or Butter Knife throws.
 */
package com.lannemex.lsiw.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lannemex.lsiw.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class Tab4Fragment_ViewBinding implements Unbinder {

    public Tab4Fragment_ViewBinding(Tab4Fragment target, View source) {
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
        target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    }

    /**
     * Does nothing, so both fields stay assigned after unbind.
     */
    @Override public void unbind() {
    }
}
