/*
 * Shows terms text in three tabs. create adds one CTermsFragment for each terms type to a pager
 * adapter, attaches the adapter to the view pager, and then links the tab layout to that pager.
 * The tab layout, pager and adapter are each created or looked up on first access and cached in a
 * field. start is the static entry point that opens the screen through the base class helper, so
 * callers need only a Context.
 */
package com.fenlelio.core.Activity.Terms;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import com.daywalker.toolbox.Custom.Activity.CBaseActivity;
import com.daywalker.toolbox.Custom.Adapter.ViewPager.CFragmentPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.fenlelio.core.R;

public class CTermsActivity extends CBaseActivity
{
    private CFragmentPagerAdapter       m_pAdapter;
    private TabLayout                   m_pTabLayout;
    private ViewPager                   m_pViewPager;

    @Override
    protected int getResourceID()
    {
        return R.layout.activity_terms;
    }

    @Override
    protected void create()
    {
        createFragment();
    }

    /**
     * Tab order follows the order of the addItem calls. The adapter must be filled and set on the
     * pager before setupWithViewPager, because the tab layout builds its tabs from the pager's
     * adapter at that moment.
     */
    private void createFragment()
    {
        /**
         * 이용약관
         */
        getAdapter().addItem(CTermsFragment.create(CTermsFragment.E_TERMS_TYPE.PRIVATE), "서비스");
        getAdapter().addItem(CTermsFragment.create(CTermsFragment.E_TERMS_TYPE.SERVICE), "개인정보");
        getAdapter().addItem(CTermsFragment.create(CTermsFragment.E_TERMS_TYPE.LOCATION), "위치 서비스");

        getViewPager().setAdapter(getAdapter());
        getTabLayout().setupWithViewPager(getViewPager());

    }

    /**
     * The view is found once and kept in the field, so later calls reuse it without another
     * findViewById.
     */
    private TabLayout getTabLayout()
    {
        if (m_pTabLayout == null)
        {
            m_pTabLayout = findViewById(R.id.activity_terms_tab_layout);
        }
        return m_pTabLayout;
    }

    private ViewPager getViewPager()
    {
        if (m_pViewPager == null)
        {
            m_pViewPager = findViewById(R.id.activity_terms_view_pager);
        }
        return m_pViewPager;
    }

    /**
     * Built lazily on the activity's support fragment manager, which then hosts the three term
     * fragments.
     */
    private CFragmentPagerAdapter getAdapter()
    {
        if (m_pAdapter == null)
        {
            m_pAdapter = new CFragmentPagerAdapter(getSupportFragmentManager());
        }
        return m_pAdapter;
    }

    //------------------------------------------------------------------------------------------------------------------
    // override
    //------------------------------------------------------------------------------------------------------------------
    @Override
    protected String getTitleText()
    {
        return "약관";
    }

    /**
     * Supplies the back icon to the base activity, alongside the title text above.
     */
    @Override
    protected int getBackImageResource()
    {
        return R.drawable.item_navigation_back_button;
    }

    //------------------------------------------------------------------------------------------------------------------
    // static
    //------------------------------------------------------------------------------------------------------------------
    public static void start(Context pContext)
    {
        showMoveActivity(pContext, CTermsActivity.class);
    }


}
