/*
 * ViewPager whose swipe handling can be switched off and on through setEvent. It starts enabled.
 */
package com.fenlelio.core.Activity.Main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CMainChatViewPager
        extends ViewPager
{
    // MARK: - Variable -
    // MARK: Pivate
    private boolean m_bEvent;


    // MARK: - ViewPager -
    // MARK: Public
    public CMainChatViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setEvent(true);
    }

    private boolean isEvent()
    {
        return m_bEvent;
    }
    public void setEvent(boolean event)
    {
        m_bEvent = event;
    }

    // MARK: Override Public
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // While events are disabled, this method returns false and skips the pager's own handling,
        // so the page cannot be dragged.
        if (isEvent())
        {
            return super.onTouchEvent(event);
        }

        return false;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Returning false here never steals touches from the children, so the views inside the
        // page still receive their taps while paging is off.
        if (isEvent())
        {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }
}
