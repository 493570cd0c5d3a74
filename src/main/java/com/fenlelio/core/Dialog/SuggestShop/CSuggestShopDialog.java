/*
 * Offers the shop in a small prompt with close and OK areas. Either area dismisses the prompt, and
 * OK first opens CShopDialog for the same activity.
 */
package com.fenlelio.core.Dialog.SuggestShop;

import android.content.Context;
import android.view.View;

import com.daywalker.toolbox.Custom.Activity.CBaseActivity;
import com.daywalker.toolbox.Custom.Dialog.CBaseDialog;
import com.fenlelio.core.Activity.Main.CMainActivity;
import com.fenlelio.core.Dialog.Shop.CShopDialog;
import com.fenlelio.core.R;

public class CSuggestShopDialog extends CBaseDialog implements View.OnClickListener
{
    /**
     * Both areas are routed to onClick.
     */
    private final int[] BUTTON_ID_LIST = new int[]
    {
        R.id.closeLayout,
        R.id.okLayout,
    };

    private CBaseActivity m_pActivity;

    @Override
    protected int getResourceID()
    {
        return R.layout.dialog_sugget_shop;
    }

    @Override
    protected void createDialog()
    {
        createButton();
    }

    private void createButton()
    {
        for (var iButtonId : BUTTON_ID_LIST)
            findViewById(iButtonId).setOnClickListener(this);
    }

    private CBaseActivity getActivity()
    {
        return m_pActivity;
    }

    private void setActivity(CBaseActivity pActivity)
    {
        m_pActivity = pActivity;
    }

    /**
     * Stores the activity for the OK path, which also uses it as the shop's delegate.
     */
    public static CSuggestShopDialog create(Context pContext, CBaseActivity pActivity)
    {
        var pDialog = new CSuggestShopDialog(pContext);
        pDialog.setActivity(pActivity);

        return pDialog;
    }

    public CSuggestShopDialog(Context context)
    {
        super(context);
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.okLayout)
        {
            // The activity is cast to CMainActivity to act as the delegate, so OK requires a
            // CMainActivity host; any other type throws ClassCastException.
            CShopDialog.create(getContext(), getActivity(), (CMainActivity) getActivity()).show();
        }

        // Runs for both buttons, after the shop is shown on OK.
        cancel();
    }
}
