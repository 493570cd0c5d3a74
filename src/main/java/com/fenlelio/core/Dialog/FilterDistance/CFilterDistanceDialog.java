/*
 * Shows a dialog that offers a distance-confirmed match for a point price, and shows the user's
 * point balance and a live countdown of remaining premium time. createDialog binds the views,
 * labels the confirm button with the configured price and starts a one-second Timer. The Timer's
 * task posts each update to the UI thread, and timerStop ends it when the dialog closes. The
 * confirm button reads the GPS position and stores it in CLocationData. It then either sends a
 * confirm-distance chat message to the current peer or opens the shop when the user has neither
 * enough points nor active premium time.
 */
package com.fenlelio.core.Dialog.FilterDistance;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daywalker.toolbox.Custom.Activity.CBaseActivity;
import com.daywalker.toolbox.Custom.Dialog.CBaseDialog;
import com.daywalker.toolbox.Ulit.Result.CResultNumber;
import com.fenlelio.core.Activity.Main.CMainActivity;
import com.fenlelio.core.Data.App.CAppMetaData;
import com.fenlelio.core.Data.Location.CLocationData;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesConfigData;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesData;
import com.fenlelio.core.Dialog.Shop.CShopDialog;
import com.fenlelio.core.Location.CGPSTracker;
import com.fenlelio.core.R;
import com.fenlelio.core.Service.CHeaderUtil;
import com.fenlelio.core.XMPP.CXMPPService;
import com.fenlelio.core.XMPP.Model.CChatMessage;

import java.util.Timer;
import java.util.TimerTask;

public class CFilterDistanceDialog extends CBaseDialog implements View.OnClickListener {

    /**
     * Host activity, set through create. The countdown task, the GPS tracker and the shop dialog
     * all use it, so it must be set before the dialog is shown. showShop casts it to
     * CMainActivity, so another activity type makes that cast throw.
     */
    private CBaseActivity m_pActivity;

    private TextView m_pPointTextView;
    private TextView m_pTimeTextView;
    private Button m_pConnectButton;

    /**
     * Stays null until initializePointsAndTime runs, which makes timerStop do nothing if the
     * dialog stops before createDialog.
     */
    private CTimerTokenTask m_pTimerTask = null;

    private Timer m_pTimer;

    /**
     * Each id here gets this dialog as its click listener, so each must exist in the layout;
     * findViewById returns null for a missing id and the listener call would then throw.
     */
    private final int[] BUTTON_ID_LIST = new int[] {
            R.id.confirm_distance_button,
            R.id.closeLayout,
            R.id.shopLayout,
            R.id.pointLayout
    };

    public CFilterDistanceDialog(Context context) {
        super(context);
    }

    @Override
    protected int getResourceID() {
        return R.layout.dialog_filter_distance;
    }

    @Override
    protected void createDialog() {
        m_pPointTextView = findViewById(R.id.point);
        m_pTimeTextView = findViewById(R.id.time_value);
        m_pConnectButton = findViewById(R.id.confirm_distance_button);

        createButton();
        initializePointsAndTime();
    }

    private void createButton() {
        // The label is the description text, then the configured point price, then the suffix; a
        // price of 50 reads as description + "50" + suffix.
        m_pConnectButton.setText(getContext().getString(R.string.connection_distance_desc)+ CPremiumFeaturesConfigData.getInstance().getConfirmDistanceConfig().getPointsRequired() + getContext().getString(R.string.connection_radius_use_point));
        for (int id : BUTTON_ID_LIST) {
            findViewById(id).setOnClickListener(this);
        }
    }

    private void initializePointsAndTime() {
        long point = CPremiumFeaturesData.getInstance().getPoints();
        m_pPointTextView.setText(CResultNumber.getNumber((int) point));

        m_pTimerTask = new CTimerTokenTask();
        m_pTimer = new Timer();
        // First tick after 100 ms, then one every 1000 ms, each on the Timer's own background
        // thread.
        m_pTimer.schedule(m_pTimerTask,100,1000);
    }

    private CBaseActivity getActivity() {
        return m_pActivity;
    }

    public void setActivity(CBaseActivity activity) {
        m_pActivity = activity;
    }

    public static CFilterDistanceDialog create(Context context, CBaseActivity activity) {
        CFilterDistanceDialog dialog = new CFilterDistanceDialog(context);
        dialog.setActivity(activity);
        return dialog;
    }

    private void showShop() {
        CShopDialog dialog = CShopDialog.create(getContext(), getActivity(), (CMainActivity) getActivity());
        dialog.show();
    }

    private void timerStop() {
        // Cancelling a Timer or TimerTask a second time has no further effect, so the several
        // close paths may all call this safely.
        if(m_pTimerTask != null) {
            m_pTimerTask.cancel();
            m_pTimer.cancel();
        }
    }

    // Every way of closing the dialog, the back key too, ends the countdown.
    @Override
    protected void onStop() {
        super.onStop();
        timerStop();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.confirm_distance_button) {
            CGPSTracker gpsTracker = new CGPSTracker(getActivity());

            // Without location access the settings prompt is shown and the dialog stays open.
            if (!gpsTracker.isCanGetLocation()) {
                gpsTracker.showSettings();
            } else {
                double latitude = gpsTracker.getLatitude();
                double longitude = gpsTracker.getLongitude();
                // A position of exactly 0.0, 0.0 is treated as no fix, and the dialog just closes
                // without storing a location.
                if (latitude != 0.0 || longitude != 0.0) {
                    CLocationData.getInstance().setLat(latitude);
                    CLocationData.getInstance().setLon(longitude);
                    // The shop opens only when both hold: the price exceeds the balance and no
                    // premium time is left. For example, with price 50, points 30 and no time the
                    // shop opens; with time left the message is sent anyway.
                    if(CPremiumFeaturesConfigData.getInstance().getConfirmDistanceConfig().getPointsRequired() > CPremiumFeaturesData.getInstance().getPoints() && !CPremiumFeaturesData.getInstance().isTimeAvailable()) {
                        timerStop();
                        showShop();
                        cancel();
                    } else {
                        // The message carries the user token from the request headers and is
                        // addressed to the current peer.
                        CChatMessage message = new CChatMessage(CHeaderUtil.getHeaders().get(CHeaderUtil.USER_TOKEN), "confirm-distance");
                        CXMPPService.getClient().sendMessage(message, CAppMetaData.PEER);
                        CPremiumFeaturesData.getInstance().setPoints(CPremiumFeaturesData.getInstance().getPoints());
                        cancel();
                    }
                } else {
                    cancel();
                }
            }
        }
        else if(view.getId() == R.id.closeLayout) {
            timerStop();
            cancel();
        } else if(view.getId() == R.id.shopLayout) {
            timerStop();
            showShop();
            cancel();
        } else if(view.getId() == R.id.pointLayout) {
            timerStop();
            showShop();
            cancel();
        }
    }

    /**
     * Runs on the Timer thread, so it posts its work to the UI thread, where the text views may be
     * changed.
     */
    private class CTimerTokenTask extends TimerTask {

        @Override
        public void run() {
            getActivity().runOnUiThread(() -> {
                // End of premium time in milliseconds: the start time plus the remaining seconds
                // times 1000.
                long startTime = CPremiumFeaturesData.getInstance().getStartTime() + CPremiumFeaturesData.getInstance().getTimeRemaining() * 1000L;
                // Whole seconds left, truncated toward zero. With start 1,000,000, remaining 60
                // and now 1,030,500, the end is 1,060,000 and this gives 29. Up to 999 ms past the
                // end it is still 0, so the timer stops only once a full second has passed.
                long countDown = (startTime - System.currentTimeMillis()) / 1000;
                long point = CPremiumFeaturesData.getInstance().getPoints();

                // Once time runs out the timer stops and 0 is shown rather than a negative count.
                if(countDown < 0) {
                    timerStop();

                    countDown = 0;
                }

                m_pPointTextView.setText(String.valueOf(point));
                m_pTimeTextView.setText(String.format(" %s", countDown));
            });
        }
    }

}
