// Stand-in for the toolbox library's base dialog (the maker's helper library, not served by any
// registry): a title-less, full-width dialog that inflates getResourceID() and calls createDialog().
package com.daywalker.toolbox.Custom.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

public abstract class CBaseDialog extends Dialog
{
    public CBaseDialog(Context context)
    {
        super(context);
    }

    protected abstract int getResourceID();

    protected abstract void createDialog();

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getResourceID());
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        createDialog();
    }

    public void showToastMessage(String sMessage)
    {
        Toast.makeText(getContext(), sMessage, Toast.LENGTH_SHORT).show();
    }
}
