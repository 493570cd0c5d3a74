// Stand-in for the toolbox library's base fragment (the maker's helper library, not served by any
// registry): inflates getResourceID() and calls init() once the view exists.
package com.daywalker.toolbox.Custom.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class CBaseFragment extends Fragment
{
    protected abstract int getResourceID();

    protected abstract void init();

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(getResourceID(), container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    protected View findViewById(int nID)
    {
        return getView().findViewById(nID);
    }
}
