/*
 * Pager adapter that serves a list of ready-made views as its pages, rather than creating them.
 * The list order defines each page's position. instantiateItem and destroyItem attach and detach
 * the listed views to the pager's container. Adding only inserts into the list, and removing also
 * resets the pager's adapter so the pages are rebuilt.
 */
package com.fenlelio.core.Activity.Main;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class CMainChatPagerAdapter
    extends PagerAdapter
{
    // MARK: - Variable -
    // MARK: Private
    private ArrayList<View> m_pViewList;


    // MARK: - PagerAdapter -
    // MARK: Public
    @Override public int getItemPosition(Object object)
    {
        // indexOf compares with equals, which for views means identity. A page object is therefore
        // found only if it is the very view in the list.
        int index = m_pViewList.indexOf(object);

        if (index == -1)
        {
            // POSITION_NONE tells the ViewPager that the page no longer exists, so the pager drops
            // it when it refreshes.
            index = POSITION_NONE;
        }

        return index;
    }
    @Override public Object instantiateItem(ViewGroup container, int position)
    {
        // The view is added as it is, so it must not already have a parent when the pager
        // instantiates it.
        View view = m_pViewList.get(position);
        container.addView(view);
        return view;
    }
    @Override public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView(m_pViewList.get(position));
    }

    @Override public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override public int getCount()
    {
        return m_pViewList.size();
    }

    // MARK: Public
    public int addView(View view)
    {
        return addView(view, m_pViewList.size());
    }
    public int addView(View view, int index)
    {
        // The index must lie between 0 and the current size, otherwise ArrayList throws
        // IndexOutOfBoundsException. An index of 0 puts the view first.
        m_pViewList.add(index, view);
        return index;
    }

    public int removeView(ViewPager viewPager, int index)
    {
        // Detaching the adapter makes the pager discard its current pages. Reattaching then
        // rebuilds them from the shortened list, so the positions match the new order.
        viewPager.setAdapter(null);
        m_pViewList.remove(index);
        viewPager.setAdapter(this);

        return index;
    }


    // MARK: - Public -
    public CMainChatPagerAdapter()
    {
        m_pViewList = new ArrayList<>();
    }
    public View getView(int index)
    {
        return m_pViewList.get(index);
    }
}
