/*
 * Shows a shop dialog with a live point balance, a seconds countdown and rows for a free point
 * offer, point packs bought through Google Play, and time tokens paid for with points. After the
 * caller builds it with create, createDialog wires the eight free-charge buttons and asks
 * CPremiumServiceConnect for availability and config. The dialog gets the replies through its
 * IPremiumServiceUIListener methods. Only processConfigReceived fills the views, starts a
 * one-second Timer and adds the item rows. Each purchase or close path calls timeStop before
 * cancel, so the Timer ends with the dialog.
 */
package com.fenlelio.core.Dialog.Shop;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.daywalker.toolbox.Custom.Dialog.CBaseDialog;
import com.daywalker.toolbox.Ulit.Result.CResultNumber;
import com.fenlelio.core.Activity.Main.CMainActivity;
import com.fenlelio.core.Activity.Settings.CSettingsActivity;
import com.fenlelio.core.Connect.PremiumService.CPremiumServiceConnect;
import com.fenlelio.core.Connect.PremiumService.IPremiumServiceUIListener;
import com.fenlelio.core.Connect.Shop.CShopPointsConnect;
import com.fenlelio.core.Connect.Shop.CShopTimeTokenConnect;
import com.fenlelio.core.Data.App.CAppMetaData;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesConfigData;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesData;
import com.fenlelio.core.R;

import java.util.Timer;
import java.util.TimerTask;

public class CShopDialog extends CBaseDialog implements View.OnClickListener, IPremiumServiceUIListener
{
    /**
     * Ids of the eight free-charge buttons. createButton points each one at onClick, which turns
     * them into charge types 0 to 7.
     */
    private static final int[] BUTTON_ID_LIST = new int[]
    {
        R.id.free_charge1,
        R.id.free_charge2,
        R.id.free_charge3,
        R.id.free_charge4,
        R.id.free_charge5,
        R.id.free_charge6,
        R.id.free_charge7,
        R.id.free_charge8,
    };

    /**
     * Host activity. It launches the Play purchase, receives purchase results when it is a
     * CMainActivity or CSettingsActivity, and runs the countdown on its UI thread, so create must
     * be given a non-null one.
     */
    private Activity                        m_pActivity;
    private IShopDialogDelegate             m_pDelegate;
    private TextView                        m_pPointTextView;
    private TextView                        m_pTimeTextView;
    private TableLayout                     m_pShopTableLayout;
    /**
     * Stays null until processConfigReceived. timeStop uses it to tell whether m_pTimer exists as
     * well, since the two are always set together.
     */
    private CTimeTokenTask                  m_pTimeTokenTask = null;
    private Timer                           m_pTimer;

    @Override
    protected int getResourceID()
    {
        return R.layout.dialog_shop;
    }

    @Override
    protected void createDialog()
    {
        createButton();
        requestService();
    }

    private void createButton()
    {
        for (var iButtonId : BUTTON_ID_LIST)
            findViewById(iButtonId).setOnClickListener(this);
    }

    private Activity getActivity()
    {
        return m_pActivity;
    }

    private TextView getPointTextView()
    {
        return m_pPointTextView;
    }

    private TextView getTimeTextView()
    {
        return m_pTimeTextView;
    }

    /**
     * Looks the table up on first use. processConfigReceived also assigns it directly before
     * adding rows.
     */
    private TableLayout getShopTableLayout()
    {
        if(m_pShopTableLayout == null)
            m_pShopTableLayout = findViewById(R.id.shop_items);

        return m_pShopTableLayout;
    }

    private IShopDialogDelegate getDelegate()
    {
        return m_pDelegate;
    }

    private void setActivity(Activity pActivity)
    {
        m_pActivity = pActivity;
    }

    private void setDelegate(IShopDialogDelegate pDelegate)
    {
        m_pDelegate = pDelegate;
    }

    /**
     * The plain constructor leaves the activity and delegate null. The countdown task and the
     * purchase rows dereference the activity, so dialogs are built through this method.
     */
    public static CShopDialog create(Context pContext, Activity pActivity, IShopDialogDelegate pDelegate)
    {
        var pDialog = new CShopDialog(pContext);
        pDialog.setActivity(pActivity);
        pDialog.setDelegate(pDelegate);

        return pDialog;
    }

    public CShopDialog(Context context)
    {
        super(context);
    }

    /**
     * Both requests share this dialog as their listener. Only the config reply leads to any UI
     * setup.
     */
    private void requestService()
    {
        var pServiceConnect = new CPremiumServiceConnect();
        pServiceConnect.setListener(this);
        pServiceConnect.getPremiumServiceAvailability();
        pServiceConnect.getPremiumServiceConfig();
    }

    /**
     * Does nothing before the config arrives, because the task and its timer are created only in
     * processConfigReceived.
     */
    private void timeStop()
    {
        // TimerTask.cancel and Timer.cancel may be called again without effect, so the several
        // close paths can each call this method.
        if(m_pTimeTokenTask != null)
        {
            m_pTimeTokenTask.cancel();
            m_pTimer.cancel();
        }
    }

    // Every way of closing the dialog, the back key too, ends the countdown.
    @Override
    protected void onStop()
    {
        super.onStop();
        timeStop();
    }

    /**
     * Builds one row per offer from cell_shop_item in a fixed order: the free item, then each
     * points config entry, then each time-token config entry, following the iteration order of
     * those maps.
     */
    private void initializeShopItems()
    {
        var inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Free item
        {
            var view = inflater.inflate(R.layout.cell_shop_item, null);
            var pPriceTextView = (TextView) view.findViewById(R.id.item_text_view);
            var pButton = (Button) view.findViewById(R.id.item_button);

            // The free offer's amount, 200, is written here rather than read from config.
            pPriceTextView.setText(String.format("%s %s", 200, getContext().getString(R.string.point)));
            pButton.setText(getContext().getString(R.string.free));
            // Only the free row listens on its button. The paid rows below listen on the whole row
            // view.
            pButton.setOnClickListener(v ->
            {
                if (getDelegate() != null)
                    getDelegate().onClickChargeType(0);
            });
            getShopTableLayout().addView(view);
        }

        // Points
        for (var iEntry : CPremiumFeaturesConfigData.getInstance().getPointsConfig().entrySet())
        {
            var view = inflater.inflate(R.layout.cell_shop_item, null);
            var pPriceTextView = (TextView) view.findViewById(R.id.item_text_view);
            var pButton = (Button) view.findViewById(R.id.item_button);

            // For example, with getPoints() of 1000 the label is the shop_product_first text, then
            // 1000 as CResultNumber formats it, then the point word.
            pPriceTextView.setText(String.format("%s%s %s", getContext().getString(R.string.shop_product_first), CResultNumber.getNumber(iEntry.getValue().getPoints()), getContext().getString(R.string.point)));
            pButton.setText(String.format("%s %s", CAppMetaData.CURRENCY_SYMBOL, iEntry.getValue().getPoints()));
            view.setOnClickListener(v ->
            {
                var pServiceConnect = new CShopPointsConnect();
                // Starts the Play purchase for this entry's product id. A listener is then set
                // only for the two known activity types, and any other host gets none.
                pServiceConnect.buyPoints(iEntry.getValue().getGooglePlayProductId(), getActivity());
                if (getActivity() instanceof CMainActivity)
                    pServiceConnect.setListener((CMainActivity) getActivity());
                else if (getActivity() instanceof CSettingsActivity)
                    pServiceConnect.setListener((CSettingsActivity) getActivity());

                // Stops the countdown before dismissing, as every exit path here does.
                timeStop();
                cancel();
            });
            getShopTableLayout().addView(view);
        }

        // TimeToken
        for (var iEntry : CPremiumFeaturesConfigData.getInstance().getTimeTokenConfig().entrySet())
        {
            var view = inflater.inflate(R.layout.cell_shop_item, null);
            var pPriceTextView = (TextView) view.findViewById(R.id.item_text_view);
            var pButton = (Button) view.findViewById(R.id.item_button);

            pPriceTextView.setText(String.format("%s : %s", getContext().getString(R.string.time_ticket), iEntry.getValue().getProductDescription()));
            // The price shows pointsRequired truncated to int.
            pButton.setText(String.format("%s%s", CResultNumber.getNumber((int)iEntry.getValue().getPointsRequired()), getContext().getString(R.string.point)));
            view.setOnClickListener(v ->
            {
                var pServiceConnect = new CShopTimeTokenConnect();

                if (getActivity() instanceof CMainActivity)
                    pServiceConnect.setListener((CMainActivity) getActivity());
                else if (getActivity() instanceof CSettingsActivity)
                    pServiceConnect.setListener((CSettingsActivity) getActivity());

                // The config map key identifies which token to buy.
                pServiceConnect.isBuyTimeToken(iEntry.getKey());

                timeStop();
                cancel();
            });
            getShopTableLayout().addView(view);
        }
    }

    /**
     * Handles only the eight free-charge buttons, and each id maps to its position in
     * BUTTON_ID_LIST, so free_charge3 sends charge type 2. Any other id sends nothing, but the
     * dialog still closes.
     */
    @Override
    public void onClick(View viewClick)
    {
        // Listeners go to the host activity only when it is a CMainActivity or CSettingsActivity.
        CShopTimeTokenConnect pServiceConnect_TimeToken = new CShopTimeTokenConnect();
        CShopPointsConnect pServiceConnect_Points = new CShopPointsConnect();

        if (getActivity() instanceof CMainActivity) {
            pServiceConnect_TimeToken.setListener((CMainActivity) getActivity());
            pServiceConnect_Points.setListener((CMainActivity) getActivity());
        } else if (getActivity() instanceof CSettingsActivity) {
            pServiceConnect_TimeToken.setListener((CSettingsActivity) getActivity());
            pServiceConnect_Points.setListener((CSettingsActivity) getActivity());
        }

        if (viewClick.getId() == R.id.free_charge1)
            getDelegate().onClickChargeType(0);
        else if (viewClick.getId() == R.id.free_charge2)
            getDelegate().onClickChargeType(1);
        else if (viewClick.getId() == R.id.free_charge3)
            getDelegate().onClickChargeType(2);
        else if (viewClick.getId() == R.id.free_charge4)
            getDelegate().onClickChargeType(3);
        else if (viewClick.getId() == R.id.free_charge5)
            getDelegate().onClickChargeType(4);
        else if (viewClick.getId() == R.id.free_charge6)
            getDelegate().onClickChargeType(5);
        else if (viewClick.getId() == R.id.free_charge7)
            getDelegate().onClickChargeType(6);
        else if (viewClick.getId() == R.id.free_charge8)
            getDelegate().onClickChargeType(7);

        timeStop();
        cancel();
    }

    /**
     * Availability is not acted on, and the dialog stays bare until the config reply arrives.
     */
    @Override
    public void processAvailabilityReceived()
    {

    }

    /**
     * Runs all the view setup once the config is in, because the item rows come from
     * CPremiumFeaturesConfigData.
     */
    @Override
    public void processConfigReceived()
    {
        findViewById(R.id.closeLayout).setOnClickListener(viewClick ->
        {
            timeStop();
            cancel();
        });

        // Views are fetched before the timer is scheduled, since the task writes to both.
        m_pPointTextView = findViewById(R.id.point);
        m_pTimeTextView = findViewById(R.id.time_value);

        // The first balance uses CResultNumber formatting. The task replaces it each second with
        // the plain number.
        m_pPointTextView.setText(CResultNumber.getNumber((int)CPremiumFeaturesData.getInstance().getPoints()));

        // time start
        m_pTimeTokenTask = new CTimeTokenTask();
        m_pTimer = new Timer();
        // First tick after 100 ms, then every 1000 ms, on the Timer's own thread.
        m_pTimer.schedule(m_pTimeTokenTask, 100, 1000);

        m_pShopTableLayout = findViewById(R.id.shop_items);
        initializeShopItems();
    }

    /**
     * Timer task that refreshes the balance and the remaining time on each tick.
     */
    private class CTimeTokenTask extends TimerTask
    {
        @Override
        public void run()
        {
            // Views may only be touched on the UI thread, so the work is posted to the activity.
            getActivity().runOnUiThread(() ->
            {
                // Remaining seconds = (start time in ms + remaining seconds × 1000 − now) / 1000.
                // For example, a start 30000 ms ago with 90 s remaining gives (−30000 + 90000) /
                // 1000 = 60. The division truncates toward zero, so −500 ms yields 0, and the
                // countdown stops only from −1000 ms.
                long totalSec = (CPremiumFeaturesData.getInstance().getStartTime() + CPremiumFeaturesData.getInstance().getTimeRemaining() * 1000L - System.currentTimeMillis()) / 1000L;
                long points = CPremiumFeaturesData.getInstance().getPoints();

                // Once time has run out, the task cancels itself and the display stays at 0.
                if(totalSec < 0)
                {
                    timeStop();
                    totalSec = 0;
                }

                getPointTextView().setText(String.valueOf(points));
                getTimeTextView().setText(" " + totalSec);
            });
        }
    }
}
