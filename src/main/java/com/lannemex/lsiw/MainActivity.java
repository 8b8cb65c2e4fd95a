/*
 * Hosts the main screen: a four-tab bottom bar drives a non-swipeable pager of camera, edit, works
 * and settings fragments, and an optional banner ad sits alongside. init builds the tabs first,
 * then attaches the pager, then sets up the ad. A tab lines up with a page only because the tabs
 * and the fragment list are built in the same order, so reordering one means reordering the other.
 */
package com.lannemex.lsiw;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;

import com.lannemex.lsiw.ad.AdConfig;
import com.lannemex.lsiw.ad.AdManager;
import com.lannemex.lsiw.ad.BaseActivity;
import com.lannemex.lsiw.base.BaseFragment;
import com.lannemex.lsiw.fragment.ColorMoCameraFragment;
import com.lannemex.lsiw.fragment.ColorMoEditFragment;
import com.lannemex.lsiw.fragment.ColorMoWorksFragment;
import com.lannemex.lsiw.fragment.SettingFragment;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    @BindView(R.id.bannerView)
    FrameLayout bannerView;
    @BindView(R.id.tabs)
    QMUITabSegment tabSegment;
    @BindView(R.id.pager)
    QMUIViewPager viewPager;


    /**
     * Unselected and selected label colours, a muted purple and a bright pink, passed together to
     * the tab builder.
     */
    private static final int tabNormalColor = Color.rgb(141, 120, 157);
    private static final int tabSelectedColor = Color.rgb(255, 46, 166);
    private ArrayList<BaseFragment> fragments;

    /**
     * Reuses the shared builder, so the settings made in initTabSegment carry into every tab and
     * only the icons and text change per call. Icon tint and skin tint are turned off so the two
     * drawables show in their own colours.
     */
    private QMUITab createTab(QMUITabBuilder builder, int normalDrawableId, int selectedDrawableId, String text) {
        builder.setNormalDrawable(ContextCompat.getDrawable(this, normalDrawableId));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, selectedDrawableId));
        builder.setText(text);
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);
        return builder.build(this);
    }

    private void initViewPager() {
        fragments = new ArrayList<>();
        fragments.add(new ColorMoCameraFragment());
        fragments.add(new ColorMoEditFragment());
        fragments.add(new ColorMoWorksFragment());
        fragments.add(new SettingFragment());

        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With swiping off, pages change only through the tab bar.
        viewPager.setSwipeable(false);

        // Passing false links the tab bar to the pager without taking titles from the adapter,
        // which defines none, so the four tabs already added stay in place.
        tabSegment.setupWithViewPager(viewPager, false);
    }

    private void initTabSegment() {
        QMUITabBuilder tabBuilder = tabSegment.tabBuilder();

        tabBuilder.setTypeface(null, Typeface.DEFAULT_BOLD);
        // Selected icons grow by 8%, for example from 24dp to about 25.9dp.
        tabBuilder.setSelectedIconScale(1.08f);
        tabBuilder.setNormalIconSizeInfo(QMUIDisplayHelper.dp2px(this, 24), QMUIDisplayHelper.dp2px(this, 24));
        tabBuilder.setIconTextGap(QMUIDisplayHelper.dp2px(this, 3));
        tabBuilder.setTextSize(QMUIDisplayHelper.sp2px(this, 13), QMUIDisplayHelper.sp2px(this, 13));
        tabBuilder.setColor(tabNormalColor, tabSelectedColor);
        tabBuilder.setDynamicChangeIconColor(false);

        tabSegment.addTab(createTab(tabBuilder, R.drawable.ic_tab_camera_nor, R.drawable.ic_tab_camera_sel, "首页"));
        tabSegment.addTab(createTab(tabBuilder, R.drawable.ic_tab_edit_nor, R.drawable.ic_tab_edit_sel, "修图"));
        tabSegment.addTab(createTab(tabBuilder, R.drawable.ic_tab_works_nor, R.drawable.ic_tab_works_sel, "作品"));
        tabSegment.addTab(createTab(tabBuilder, R.drawable.ic_tab_mine_nor, R.drawable.ic_tab_mine_sel, "我的"));

        tabSegment.notifyDataChanged();
    }

    private void initBanner() {
        // No ads at all when disabled. Mode 2 also preloads an interstitial for this activity
        // before the banner is shown in bannerView.
        if (AdConfig.adDisabled) return;
        if (AdConfig.adMode == 2) {
            AdManager adManager = AdManager.getInstance();
            adManager.setActivity(this);
            adManager.loadInterstitial(false);
        }
        showBanner(bannerView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    protected void init() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        initTabSegment();
        initViewPager();
        initBanner();
    }

    /**
     * Serves the prebuilt fragment instances from the list it shares with the activity; positions
     * run from 0 to size − 1, which is 0 to 3 here.
     */
    private static class PagerAdapter extends FragmentPagerAdapter {
        private final List<BaseFragment> fragments;

        public PagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

}
