// Stand-in for the toolbox library's base view (the maker's helper library, not served by any
// registry): inflates getResourceID() into itself and calls create().
package com.daywalker.toolbox.Custom.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public abstract class CBaseView extends FrameLayout
{
    public CBaseView(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(getResourceID(), this, true);
        create();
    }

    protected abstract int getResourceID();

    protected abstract void create();
}
