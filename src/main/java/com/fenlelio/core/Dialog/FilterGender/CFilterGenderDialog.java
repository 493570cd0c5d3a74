/*
 * Shows a dialog where the user picks a partner filter (random, male, female or foreigner) and
 * sees the chosen option's point price on the connect button. It also shows a live countdown of
 * premium time and the point balance. The choice lives in the static CAppMetaData.GENDER_FILTER:
 * createDialog restores it and each select method overwrites it, so it carries over to later
 * dialogs. Connecting passes that filter and the radius filter to CChatConnect, which reports back
 * through onConnectSuccess or onInsufficientPoints. Before that, a local price check sends users
 * who are short of points to a suggest-shop dialog. A one-second Timer drives the countdown, and
 * timerStop ends it.
 */
package com.fenlelio.core.Dialog.FilterGender;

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
import com.fenlelio.core.Data.Premium.CPremiumFeaturesConfigData;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesData;
import com.fenlelio.core.Dialog.Shop.CShopDialog;
import com.fenlelio.core.Dialog.SuggestShop.CSuggestShopDialog;
import com.fenlelio.core.R;
import com.fenlelio.core.Service.CHeaderUtil;
import com.fenlelio.core.Service.Response.Premium.CServiceConfigResponse;
import com.fenlelio.core.XMPP.CXMPPService;
import com.fenlelio.core.XMPP.Model.CChatMessage;

import java.util.Timer;
import java.util.TimerTask;

public class CFilterGenderDialog extends CBaseDialog implements View.OnClickListener, IChatConnectUIListener  {

    /**
     * Filter values stored in GENDER_FILTER; the three paid ones are also compared with each
     * gender config's product description to find its price.
     */
    public static final String RANDOM_GENDER = "random";
    public static final String MALE_GENDER = "male";
    public static final String FEMALE_GENDER = "female";
    public static final String FOREIGNER_GENDER = "foreigner";

    /**
     * Host activity, set only through create. The countdown, connect and shop paths use it, and
     * several of them cast it to CMainActivity, so another activity type makes those casts throw.
     */
    private CBaseActivity m_pActivity;

    private LinearLayout m_pRandomGender;
    private LinearLayout m_pMaleGender;
    private LinearLayout m_pFemaleGender;
    private LinearLayout m_pForeignerGender;
    private TextView m_pPointsTextView;
    private TextView m_pTimeTextView;
    private Button m_pConnectButton;

    /**
     * Null until initializePointsAndTime runs, which makes timerStop do nothing before
     * createDialog.
     */
    private CTimerTokenTask m_pTimerTask = null;
    private Timer m_pTimer;

    /**
     * Each id gets this dialog as its click listener and must exist in the layout, or findViewById
     * returns null and the listener call throws.
     */
    private final int[] BUTTON_ID_LIST = new int[] {
            R.id.random_gender,
            R.id.male_gender,
            R.id.female_gender,
            R.id.foreigner_gender,
            R.id.gender_connect_button,
            R.id.closeLayout,
            R.id.shopLayout,
            R.id.pointLayout
    };

    public CFilterGenderDialog(Context context) {
        super(context);
    }

    @Override
    protected int getResourceID() {
        return R.layout.dialog_filter_gender;
    }

    @Override
    protected void createDialog() {
        m_pRandomGender = findViewById(R.id.random_gender);
        m_pMaleGender = findViewById(R.id.male_gender);
        m_pFemaleGender = findViewById(R.id.female_gender);
        m_pForeignerGender = findViewById(R.id.foreigner_gender);
        m_pPointsTextView = findViewById(R.id.point);
        m_pTimeTextView = findViewById(R.id.time_value);
        m_pConnectButton = findViewById(R.id.gender_connect_button);

        createButton();
        initializePointsAndTime();
        // Restores the last choice from the shared static filter. A value matching none of the
        // four cases selects nothing and leaves the button text from the layout.
        selectGender(CAppMetaData.GENDER_FILTER);
    }

    private void createButton() {
        for(int id : BUTTON_ID_LIST) {
            findViewById(id).setOnClickListener(this);
        }
    }

    private void initializePointsAndTime() {
        long point = CPremiumFeaturesData.getInstance().getPoints();
        m_pPointsTextView.setText(CResultNumber.getNumber((int) point));

        m_pTimerTask = new CTimerTokenTask();
        m_pTimer = new Timer();
        // First tick after 100 ms, then one every 1000 ms, on the Timer's background thread.
        m_pTimer.schedule(m_pTimerTask,100,1000);
    }

    /**
     * Clears all four selections so that only the one set afterwards by the caller is marked.
     */
    private void initializeGenderButtonsColor() {
        m_pRandomGender.setSelected(false);
        m_pMaleGender.setSelected(false);
        m_pFemaleGender.setSelected(false);
        m_pForeignerGender.setSelected(false);
    }

    private CBaseActivity getActivity() {
        return m_pActivity;
    }

    private void setActivity(CBaseActivity activity) {
        m_pActivity = activity;
    }

    public static CFilterGenderDialog create(Context context, CBaseActivity activity) {
        CFilterGenderDialog dialog = new CFilterGenderDialog(context);
        dialog.setActivity(activity);
        return dialog;
    }

    /**
     * A switch on a null String throws a NullPointerException, so GENDER_FILTER must hold a value
     * when the dialog is created.
     */
    private void selectGender(String gender) {
        switch (gender) {
            case MALE_GENDER:
                selectMaleGender();
                break;
            case FEMALE_GENDER:
                selectFemaleGender();
                break;
            case FOREIGNER_GENDER:
                selectForeignerGender();
                break;
            case RANDOM_GENDER:
                selectRandomGender();
                break;
        }
    }

    /**
     * Random costs nothing, so no price lookup is done and the label has no number.
     */
    private void selectRandomGender() {
        initializeGenderButtonsColor();
        CAppMetaData.GENDER_FILTER = RANDOM_GENDER;
        m_pRandomGender.setSelected(true);

        m_pConnectButton.setText(getContext().getString(R.string.connection_gender_free));
    }

    private void selectMaleGender() {
        initializeGenderButtonsColor();
        CAppMetaData.GENDER_FILTER = MALE_GENDER;
        long point = 0;
        m_pMaleGender.setSelected(true);

        // The price is pointsRequired of the first config whose product description is "male". If
        // none matches it stays 0 and the label shows 0.
        for(CServiceConfigResponse.CGenderConfig config : CPremiumFeaturesConfigData.getInstance().getGenderConfig().values()) {
            if(config.getProductDescription().equals(MALE_GENDER)) {
                point = config.getPointsRequired();
                break;
            }
        }

        m_pConnectButton.setText(getContext().getString(R.string.connection_gender_male) + point + getContext().getString(R.string.connection_gender_use_point));
    }

    private void selectFemaleGender() {
        initializeGenderButtonsColor();
        CAppMetaData.GENDER_FILTER = FEMALE_GENDER;
        long point = 0;
        m_pFemaleGender.setSelected(true);

        // Same lookup as in selectMaleGender, keyed on "female".
        for (CServiceConfigResponse.CGenderConfig config : CPremiumFeaturesConfigData.getInstance().getGenderConfig().values()) {
            if (config.getProductDescription().equals(FEMALE_GENDER)) {
                point = config.getPointsRequired();
                break;
            }
        }

        m_pConnectButton.setText(getContext().getString(R.string.connection_gender_female) + point + getContext().getString(R.string.connection_gender_use_point));
    }

    private void selectForeignerGender() {
        initializeGenderButtonsColor();
        CAppMetaData.GENDER_FILTER = FOREIGNER_GENDER;
        long point = 0;
        m_pForeignerGender.setSelected(true);

        // Same lookup as in selectMaleGender, keyed on "foreigner".
        for (CServiceConfigResponse.CGenderConfig config : CPremiumFeaturesConfigData.getInstance().getGenderConfig().values()) {
            if (config.getProductDescription().equals(FOREIGNER_GENDER)) {
                point = config.getPointsRequired();
                break;
            }
        }

        m_pConnectButton.setText(getContext().getString(R.string.connection_gender_foreigner)+point + getContext().getString(R.string.connection_gender_use_point));
    }

    private void showShop() {
        CShopDialog dialog = CShopDialog.create(getContext(), getActivity(), (CMainActivity) getActivity());
        dialog.show();
    }

    private void timerStop() {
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
        if(view.getId() == R.id.random_gender) {
            selectRandomGender();
        } else if(view.getId() == R.id.male_gender) {
            selectMaleGender();
        } else if(view.getId() == R.id.female_gender) {
            selectFemaleGender();
        } else if(view.getId() == R.id.foreigner_gender) {
            selectForeignerGender();
        } else if(view.getId() == R.id.gender_connect_button){

            // This dialog is the listener, so CChatConnect's results arrive in onConnectSuccess
            // and onInsufficientPoints.
            CChatConnect chatConnect = new CChatConnect(this);

            // With premium time active the connection starts without any point check.
            if(CPremiumFeaturesData.getInstance().isTimeAvailable()) {
                ((CMainActivity) getActivity()).requestChatViewFilter();
                chatConnect.connectFilters(CAppMetaData.RADIUS_FILTER,CAppMetaData.GENDER_FILTER);
            } else {
                // Only the paid filters are checked here; random always goes straight to
                // connecting.
                if(!CAppMetaData.GENDER_FILTER.equals(CFilterGenderDialog.RANDOM_GENDER)) {
                    long point = CPremiumFeaturesData.getInstance().getPoints();
                    long price = 0;

                    // Same price lookup as in the select methods. With no matching config the
                    // price stays 0, so the connect branch is taken.
                    for(CServiceConfigResponse.CGenderConfig config : CPremiumFeaturesConfigData.getInstance().getGenderConfig().values()){
                        if(config.getProductDescription().equals(CAppMetaData.GENDER_FILTER)) {
                            price = config.getPointsRequired();
                            break;
                        }
                    }

                    // Only a price strictly above the balance blocks. With points 30 and price 50
                    // the filter resets to random, so the next open shows the free choice, then
                    // suggest-shop opens and this dialog closes. With points 50 and price 50 it
                    // connects.
                    if(price > point) {
                        CAppMetaData.GENDER_FILTER = CFilterGenderDialog.RANDOM_GENDER;
                        CSuggestShopDialog.create(getContext(), getActivity()).show();
                        cancel();
                    } else {
                        ((CMainActivity) getActivity()).requestChatViewFilter();
                        chatConnect.connectFilters(CAppMetaData.RADIUS_FILTER,CAppMetaData.GENDER_FILTER);
                    }
                } else {
                    ((CMainActivity) getActivity()).requestChatViewFilter();
                    chatConnect.connectFilters(CAppMetaData.RADIUS_FILTER,CAppMetaData.GENDER_FILTER);
                }
            }
        }
        else if (view.getId() == R.id.closeLayout) {
            timerStop();
            cancel();
        } else if(view.getId() == R.id.shopLayout) {
            showShop();
            timerStop();
            cancel();
        } else if(view.getId() == R.id.pointLayout) {
            showShop();
            timerStop();
            cancel();
        }
    }

    @Override
    public void onConnectSuccess() {
        // If a previous peer is known it is sent "disconnected" before PEER is replaced with
        // "NONE".
        if(CAppMetaData.PEER != null) {
            CChatMessage message = new CChatMessage(CHeaderUtil.getHeaders().get(CHeaderUtil.USER_TOKEN), "disconnected");
            CXMPPService.getClient().sendMessage(message, CAppMetaData.PEER);
        }

        // Next the main activity's connect button is disabled and its success handler runs; only
        // then does the countdown stop and this dialog close.
        CAppMetaData.PEER = "NONE";
        ((CMainActivity) getActivity()).getConnectButton().setEnabled(false);
        ((CMainActivity) getActivity()).onConnectSuccess();

        timerStop();
        cancel();
    }

    @Override
    public void onInsufficientPoints() {
        CShopDialog.create(getContext(),getActivity(),(CMainActivity) getActivity()).show();
        timerStop();
        cancel();
    }

    /**
     * Runs on the Timer thread and posts its work to the UI thread, where the text views may be
     * changed.
     */
    private class CTimerTokenTask extends TimerTask {

        @Override
        public void run() {
            getActivity().runOnUiThread(() -> {
                long startTime = CPremiumFeaturesData.getInstance().getStartTime() + CPremiumFeaturesData.getInstance().getTimeRemaining() * 1000L;
                // Whole seconds left, truncated toward zero: an end 30,500 ms away shows 30, and
                // up to 999 ms past the end still shows 0.
                long countDown = (startTime - System.currentTimeMillis()) / 1000;
                long point = CPremiumFeaturesData.getInstance().getPoints();

                // Once a full second past the end, the timer stops and 0 is shown instead of a
                // negative count.
                if(countDown < 0) {
                    timerStop();

                    countDown = 0;
                }

                m_pPointsTextView.setText(String.valueOf(point));
                m_pTimeTextView.setText(String.format(" %s", countDown));
            });
        }
    }
}
