/*
 * Lets the user pick a connection radius (random, 30 or 50), shows their point balance and a live
 * countdown of remaining premium time, and starts a filtered chat connection. The chosen radius
 * lives in the shared CAppMetaData.RADIUS_FILTER: createDialog reads it to restore the last
 * choice, and each select method overwrites it. A java.util.Timer runs CTimerTokenTask once a
 * second, and the task moves to the UI thread to refresh the labels. The connect button first
 * stores the GPS location. It then either connects through CChatConnect, whose callbacks arrive in
 * onConnectSuccess or onInsufficientPoints, or sends the user to a shop dialog.
 */
package com.fenlelio.core.Dialog.FilterRadius;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daywalker.toolbox.Custom.Activity.CBaseActivity;
import com.daywalker.toolbox.Custom.Dialog.CBaseDialog;
import com.daywalker.toolbox.Ulit.Result.CResultNumber;
import com.fenlelio.core.Activity.Main.CMainActivity;
import com.fenlelio.core.Connect.Chat.CChatConnect;
import com.fenlelio.core.Connect.Chat.IChatConnectUIListener;
import com.fenlelio.core.Data.App.CAppMetaData;
import com.fenlelio.core.Data.Location.CLocationData;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesConfigData;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesData;
import com.fenlelio.core.Dialog.Shop.CShopDialog;
import com.fenlelio.core.Dialog.SuggestShop.CSuggestShopDialog;
import com.fenlelio.core.Location.CGPSTracker;
import com.fenlelio.core.R;
import com.fenlelio.core.Service.CHeaderUtil;
import com.fenlelio.core.Service.Response.Premium.CServiceConfigResponse;
import com.fenlelio.core.XMPP.CXMPPService;
import com.fenlelio.core.XMPP.Model.CChatMessage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as click listener for every id in BUTTON_ID_LIST and as the UI listener handed to
 * CChatConnect.
 */
public class CFilterRadiusDialog extends CBaseDialog implements View.OnClickListener, IChatConnectUIListener {

    private LinearLayout m_pRandomRadius;
    private LinearLayout m_pRadiusOption1;
    private LinearLayout m_pRadiusOption2;

    private TextView m_pPointsTextView;
    private TextView m_pTimeTextView;
    private Button m_pConnectButton;

    private CBaseActivity m_pActivity;

    /**
     * Timer and task are created together in initializePointsAndTime; timerStop checks only the
     * task for null before cancelling both.
     */
    private CTimerTokenTask m_pTimerTask = null;
    private Timer m_pTimer;

    /**
     * These strings are both the values stored in RADIUS_FILTER and the productDescription keys
     * matched against the distance config.
     */
    public final static String RANDOM_RADIUS = "random";
    public final static String RADIUS_OPTION_1 = "30";
    public final static String RADIUS_OPTION_2 = "50";

    /**
     * Each id must exist in dialog_filter_radius, because createButton uses the found view without
     * a null check.
     */
    private final int[] BUTTON_ID_LIST = {
            R.id.random_radius_option, R.id.radius_option_1, R.id.radius_option_2,
            R.id.radius_connect_button, R.id.closeLayout, R.id.shopLayout, R.id.pointLayout,
    };

    /**
     * The activity must be a CMainActivity, since the connect, shop and success paths cast it
     * without checking.
     */
    public static CFilterRadiusDialog create(Context context, CBaseActivity activity) {

        CFilterRadiusDialog filterRadiusDialog = new CFilterRadiusDialog(context);
        filterRadiusDialog.setActivity(activity);
        return filterRadiusDialog;
    }

    public CFilterRadiusDialog(Context context) {
        super(context);
    }

    @Override
    protected int getResourceID() {
        return R.layout.dialog_filter_radius;
    }

    @Override
    protected void createDialog() {
        m_pRandomRadius = this.findViewById(R.id.random_radius_option);
        m_pRadiusOption1 = this.findViewById(R.id.radius_option_1);
        m_pRadiusOption2 = this.findViewById(R.id.radius_option_2);
        m_pPointsTextView = this.findViewById(R.id.point);
        m_pTimeTextView = this.findViewById(R.id.time_value);
        m_pConnectButton = this.findViewById(R.id.radius_connect_button);

        createButton();
        initializePointsAndTime();
        // Restores the previous choice; a value other than the three constants leaves no option
        // selected and the button text unchanged.
        selectRadius(CAppMetaData.RADIUS_FILTER);
    }

    private void createButton() {
        for (int id : this.BUTTON_ID_LIST) {
            final View button = this.findViewById(id);
            button.setOnClickListener(this);
        }
    }

    private void initializePointsAndTime() {
        long points = CPremiumFeaturesData.getInstance().getPoints();
        m_pPointsTextView.setText(CResultNumber.getNumber((int) points));

        m_pTimerTask = new CTimerTokenTask();
        m_pTimer = new Timer();
        // First tick after 100 ms, then one every 1000 ms on the Timer's background thread.
        m_pTimer.schedule(m_pTimerTask, 100, 1000);
    }

    private void initializeRadiusButtonsColor() {
        m_pRandomRadius.setSelected(false);
        m_pRadiusOption1.setSelected(false);
        m_pRadiusOption2.setSelected(false);
    }

    private CBaseActivity getActivity() {
        return m_pActivity;
    }

    private void setActivity(CBaseActivity activity) {
        this.m_pActivity = activity;
    }

    private void selectRadius(String radius) {
        switch (radius) {
            case RANDOM_RADIUS:
                selectRandomRadius();
                break;

            case RADIUS_OPTION_1:
                selectRadiusOption1();
                break;

            case RADIUS_OPTION_2:
                selectRadiusOption2();
                break;
        }
    }

    private void selectRandomRadius() {
        // Clearing all three first keeps exactly one option highlighted.
        this.initializeRadiusButtonsColor();

        CAppMetaData.RADIUS_FILTER = RANDOM_RADIUS;
        m_pRandomRadius.setSelected(true);
        m_pConnectButton.setText(getContext().getString(R.string.connection_radius_free));
    }

    private void selectRadiusOption1() {
        this.initializeRadiusButtonsColor();

        CAppMetaData.RADIUS_FILTER = RADIUS_OPTION_1;
        m_pRadiusOption1.setSelected(true);
        long points = 0;

        // Finds the price by matching productDescription to "30"; if no entry matches, the label
        // shows 0 points.
        for (CServiceConfigResponse.CDistanceConfig distanceConfig : CPremiumFeaturesConfigData.getInstance().getDistanceConfig().values()) {
            if (distanceConfig.getProductDescription().equals(RADIUS_OPTION_1)) {
                points = (long) distanceConfig.getPointsRequired();
                break;
            }
        }
        // The looked-up price is placed between two string resources, so a price of 30 yields
        // resource + "30" + resource.
        m_pConnectButton.setText(getContext().getString(R.string.connection_radius_30) + points + getContext().getString(R.string.connection_radius_use_point));
    }

    private void selectRadiusOption2() {
        this.initializeRadiusButtonsColor();

        CAppMetaData.RADIUS_FILTER = RADIUS_OPTION_2;
        m_pRadiusOption2.setSelected(true);
        long points = 0;

        for (CServiceConfigResponse.CDistanceConfig distanceConfig : CPremiumFeaturesConfigData.getInstance().getDistanceConfig().values()) {
            if (distanceConfig.getProductDescription().equals(RADIUS_OPTION_2)) {
                points = (long) distanceConfig.getPointsRequired();
                break;
            }
        }
        m_pConnectButton.setText(getContext().getString(R.string.connection_radius_50) + points + getContext().getString(R.string.connection_radius_use_point));
    }

    private void showShop() {
        CMainActivity activity = (CMainActivity) getActivity();
        final CShopDialog shopDialog = CShopDialog.create(getContext(), getActivity(), activity);
        shopDialog.show();
    }

    /**
     * Cancelling the task stops further ticks, and cancelling the Timer ends its thread.
     */
    private void timerStop() {
        if (m_pTimerTask != null) {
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
    public void onClick(View v) {
        if (v.getId() == R.id.random_radius_option) {
            this.selectRandomRadius();

        } else if (v.getId() == R.id.radius_option_1) {
            this.selectRadiusOption1();

        } else if (v.getId() == R.id.radius_option_2) {
            this.selectRadiusOption2();

        } else if (v.getId() == R.id.radius_connect_button) {
            // The location is read and saved to CLocationData before any connect; without a fix,
            // only the settings prompt appears and the dialog stays open.
            final CGPSTracker trackerGPS = new CGPSTracker(getActivity());

            if (trackerGPS.isCanGetLocation()) {
                final double latitude = trackerGPS.getLatitude();
                final double longitude = trackerGPS.getLongitude();
                CLocationData.getInstance().setLat(latitude);
                CLocationData.getInstance().setLon(longitude);

                final CChatConnect chatConnect = new CChatConnect(this);

                // Available premium time allows any radius without a point check, and the random
                // radius is always free; only a paid radius with no time reaches the balance
                // comparison.
                if (CPremiumFeaturesData.getInstance().isTimeAvailable()) {
                    ((CMainActivity) this.getActivity()).requestChatViewFilter();

                    chatConnect.connectFilters(CAppMetaData.RADIUS_FILTER, CAppMetaData.GENDER_FILTER);

                } else if (CAppMetaData.RADIUS_FILTER.equals(RANDOM_RADIUS)) {
                    ((CMainActivity) this.getActivity()).requestChatViewFilter();

                    chatConnect.connectFilters(CAppMetaData.RADIUS_FILTER, CAppMetaData.GENDER_FILTER);

                } else {
                    long points = 0;
                    long currentPoints = CPremiumFeaturesData.getInstance().getPoints();

                    if (!CAppMetaData.RADIUS_FILTER.equals(RANDOM_RADIUS)) {
                        for (CServiceConfigResponse.CDistanceConfig distanceConfig : CPremiumFeaturesConfigData.getInstance().getDistanceConfig().values()) {
                            if (distanceConfig.getProductDescription().equals(CAppMetaData.RADIUS_FILTER)) {
                                points = (long) distanceConfig.getPointsRequired();
                                break;
                            }
                        }
                    }

                    // Equal balance is enough: a price of 20 with 20 points connects, while 20
                    // against 15 resets the filter to random and offers the shop.
                    if (points > currentPoints) {
                        CAppMetaData.RADIUS_FILTER = RANDOM_RADIUS;
                        CSuggestShopDialog suggestShopDialog = CSuggestShopDialog.create(getContext(), getActivity());
                        suggestShopDialog.show();

                        this.cancel();

                    } else {
                        ((CMainActivity) this.getActivity()).requestChatViewFilter();
                        chatConnect.connectFilters(CAppMetaData.RADIUS_FILTER, CAppMetaData.GENDER_FILTER);
                    }
                }
            } else {
                trackerGPS.showSettings();
            }


        } else if (v.getId() == R.id.closeLayout) {
            this.timerStop();
            this.cancel();

        } else if (v.getId() == R.id.shopLayout) {
            // The shop area and the point area do the same thing: open the shop, then close this
            // dialog.
            this.showShop();
            this.timerStop();
            this.cancel();

        } else if (v.getId() == R.id.pointLayout) {
            this.showShop();
            this.timerStop();
            this.cancel();
        }
    }

    @Override
    public void onConnectSuccess() {
        if (CAppMetaData.PEER != null) {
            // When a peer is recorded, it is sent a "disconnected" message carrying the user token
            // before the peer is replaced.
            final CChatMessage chatMessage = new CChatMessage(CHeaderUtil.getHeaders().get(CHeaderUtil.USER_TOKEN), "disconnected");
            CXMPPService.getClient().sendMessage(chatMessage, CAppMetaData.PEER);
        }

        // PEER is set to "NONE", not null, so the null check above passes on later successes.
        CAppMetaData.PEER = "NONE";
        ((CMainActivity) this.getActivity()).getConnectButton().setEnabled(false);
        ((CMainActivity) this.getActivity()).onConnectSuccess();

        this.timerStop();
        this.cancel();
    }

    @Override
    public void onInsufficientPoints() {
        // The shop opens on top before this dialog closes.
        final CMainActivity mainActivity = (CMainActivity) getActivity();
        final CShopDialog shopDialog = CShopDialog.create(getContext(), getActivity(), mainActivity);
        shopDialog.show();

        this.timerStop();
        this.cancel();
    }

    /**
     * An inner class, so it reads the dialog's views and calls timerStop directly; run executes on
     * the Timer thread, hence the post to the UI thread.
     */
    private class CTimerTokenTask extends TimerTask {

        @Override
        public void run() {
            getActivity().runOnUiThread(() -> {
                final long startTime = CPremiumFeaturesData.getInstance().getStartTime();
                final long timeForRequest = CPremiumFeaturesData.getInstance().getTimeRemaining();
                final long currentTime = System.currentTimeMillis();
                // Remaining seconds equal start plus allowance in ms, minus now, divided by 1000
                // with truncation: start 1,000,000 ms, allowance 60 s and now 1,030,500 ms give
                // 29,500 / 1000 = 29.
                long timeRemaining = (startTime + (timeForRequest * 1000) - currentTime) / 1000;

                final long points = CPremiumFeaturesData.getInstance().getPoints();

                // A negative result shows as 0 and stops further ticks; a shortfall under one
                // second truncates to 0 and is not caught here.
                if (timeRemaining < 0) {
                    timeRemaining = 0;
                    timerStop();
                }

                m_pPointsTextView.setText(String.valueOf(points));

                m_pTimeTextView.setText(String.format(" %s", timeRemaining));
            });
        }
    }
}
