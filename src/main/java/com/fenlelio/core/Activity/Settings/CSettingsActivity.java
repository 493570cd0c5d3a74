/*
 * A settings list screen that takes billing and time-token purchase callbacks. All four callback
 * bodies are empty, so every notification is accepted and ignored.
 */
package com.fenlelio.core.Activity.Settings;

import android.app.ListActivity;

import com.fenlelio.core.Billing.IBillingManagerListener;
import com.fenlelio.core.Connect.Shop.IShopTimeTokenConnectListener;

public class CSettingsActivity extends ListActivity implements IBillingManagerListener, IShopTimeTokenConnectListener
{
    @Override
    public void insufficientPoints()
    {
        // 포인트 부족
    }

    @Override
    public void consumePoints()
    {
    }

    @Override
    public void timeTokenBuySuccess()
    {
    }

    @Override
    public void timeTokenBuyFailed()
    {
    }


}
