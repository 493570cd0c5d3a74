// Stand-in for the toolbox library's fragment pager adapter (the maker's helper library, not
// served by any registry): pages are the fragments added, titled with the text given with each.
package com.daywalker.toolbox.Custom.Adapter.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CFragmentPagerAdapter extends FragmentPagerAdapter
{
    private final List<Fragment> m_pFragmentList = new ArrayList<>();
    private final List<String> m_pTitleList = new ArrayList<>();

    public CFragmentPagerAdapter(FragmentManager pManager)
    {
        super(pManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addItem(Fragment pFragment, String sTitle)
    {
        m_pFragmentList.add(pFragment);
        m_pTitleList.add(sTitle);
    }

    @Override public Fragment getItem(int position)
    {
        return m_pFragmentList.get(position);
    }

    @Override public int getCount()
    {
        return m_pFragmentList.size();
    }

    @Override public CharSequence getPageTitle(int position)
    {
        return m_pTitleList.get(position);
    }
}
