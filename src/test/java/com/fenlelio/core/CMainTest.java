/*
 * Robolectric tests of the main screen with one user: first-run registration and queueing, the
 * gender and radius filters with their prices, the shop's lists and a time token bought with
 * points, the ticking counters, the free-charge offerwalls, a purchase the backend credits, and
 * the drawer's items. Each test starts main through startMain with a gender, clicks views, and
 * reads the latest dialog or toast along with the shared singletons CPremiumFeaturesData,
 * CPremiumFeaturesConfigData and CAppMetaData. Prices are looked up in the config, so the
 * button-text checks follow whatever the backend serves. openShop and setLocation are helpers used
 * by several tests.
 */
package com.fenlelio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlelio.core.Activity.Main.CMainActivity;
import com.fenlelio.core.Billing.CBillingManager;
import com.fenlelio.core.Connect.Shop.CShopPointsConnect;
import com.fenlelio.core.Data.App.CAppMetaData;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesConfigData;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesData;
import com.fenlelio.core.Dialog.FilterGender.CFilterGenderDialog;
import com.fenlelio.core.Dialog.Inquiry.CInquiryDialog;
import com.fenlelio.core.Dialog.Shop.CShopDialog;
import com.fenlelio.core.Dialog.SuggestShop.CSuggestShopDialog;
import com.fenlelio.core.Service.CHeaderUtil;
import com.fenlelio.core.Service.Response.Premium.CServiceConfigResponse;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Jobs 6, 7, 14, 15, 17 to 21: one user on the main screen. */
public class CMainTest extends CAppTestCase
{
    /** Jobs 6 and 7: first run registers, fetches premium data, binds XMPP and queues the user. */
    @Test public void firstRunRegistersLogsInAndQueues() throws Exception
    {
        CMainActivity pMain = startMain("male");
        // The UserInfo preferences hold the chosen gender and the password; the request header
        // user_secret must carry that same password.
        android.content.SharedPreferences pPrefs = pMain.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        assertEquals("male", pPrefs.getString("Gender", ""));
        assertEquals(pPrefs.getString("Password", null), CHeaderUtil.getHeaders().get("user_secret"));
        // Registration must also have fetched a non-empty gender config and a positive point
        // balance.
        assertFalse(CPremiumFeaturesConfigData.getInstance().getGenderConfig().isEmpty());
        assertTrue(CPremiumFeaturesData.getInstance().getPoints() > 0);
        assertNotNull(pMain.getService());
        // The user is queued: APP_STATE is waiting, and the pager shows the waiting string.
        assertEquals("waiting", CAppMetaData.APP_STATE);
        assertTrue(textOf(pMain.findViewById(R.id.view_pager)).contains(pMain.getString(R.string.waiting)));
        // On first run the dim overlay is visible until its close area is tapped.
        assertEquals(View.VISIBLE, pMain.findViewById(R.id.dimLayout).getVisibility());
        pMain.findViewById(R.id.dimCloseLayout).performClick();
        assertEquals(View.GONE, pMain.findViewById(R.id.dimLayout).getVisibility());
        View pHeader = ((NavigationView) pMain.findViewById(R.id.nav_view)).getHeaderView(0);
        // For a male user, the drawer header's gender badge is built from boy_profile.
        assertEquals(R.drawable.boy_profile, shadowOf(pHeader.findViewById(R.id.gender).getBackground()).getCreatedFromResId());
        // The last toast must be the success text.
        assertEquals("성공", ShadowToast.getTextOfLatestToast());
    }

    /** Job 14: the gender filter shows its price and queues with it; short points suggest the shop. */
    @Test public void genderFilterConnectsOrSuggestsShop() throws Exception
    {
        CMainActivity pMain = startMain("male");
        pMain.findViewById(R.id.gender).performClick();
        Dialog pDialog = ShadowDialog.getLatestDialog();
        assertTrue(pDialog instanceof CFilterGenderDialog);
        // Choosing female marks it selected and sets the connect label to the female text, then
        // the price, then the use-point text; a price of 30 gives label + "30" + suffix.
        click(pDialog, R.id.female_gender);
        CPremiumFeaturesConfigData pConfig = CPremiumFeaturesConfigData.getInstance();
        // The price is found through the product id the config maps to female.
        long lPrice = pConfig.getGenderConfig().get(pConfig.getProductIdForGender("female")).getPointsRequired();
        assertTrue(pDialog.findViewById(R.id.female_gender).isSelected());
        assertEquals(pMain.getString(R.string.connection_gender_female) + lPrice + pMain.getString(R.string.connection_gender_use_point),
                ((Button) pDialog.findViewById(R.id.gender_connect_button)).getText().toString());
        // Read before connecting; only checked to be positive at the end.
        long lBefore = CPremiumFeaturesData.getInstance().getPoints();
        click(pDialog, R.id.gender_connect_button);
        assertTrue(CTestHost.waitUntil(() -> !pDialog.isShowing(), 5000));
        // Once queued with the filter, PEER is NONE because no partner has been found yet.
        assertEquals("NONE", CAppMetaData.PEER);
        assertTrue(isQueued(m_sDevice));
        // The chat view shows the female-filter stub while waiting.
        assertEquals(View.VISIBLE, pMain.findViewById(R.id.chat_view).findViewById(R.id.chat_stub_gender_female).getVisibility());

        // One point short of the price (for example 49 for a price of 50), so connecting must
        // suggest the shop and leave GENDER_FILTER at random.
        CPremiumFeaturesData.getInstance().setPoints(lPrice - 1);
        pMain.findViewById(R.id.gender).performClick();
        Dialog pSecond = ShadowDialog.getLatestDialog();
        click(pSecond, R.id.gender_connect_button);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CSuggestShopDialog);
        assertEquals("random", CAppMetaData.GENDER_FILTER);
        // OK on the suggestion opens the shop itself.
        click(ShadowDialog.getLatestDialog(), R.id.okLayout);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CShopDialog);
        assertTrue(lBefore > 0);
    }

    /**
     * Turns the network and GPS providers and the last known location on or off together; when
     * disabled, the last known location is cleared to null.
     */
    private static void setLocation(boolean bEnabled)
    {
        LocationManager pManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(pManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, bEnabled);
        shadowOf(pManager).setProviderEnabled(LocationManager.GPS_PROVIDER, bEnabled);
        Location pLocation = new Location(LocationManager.NETWORK_PROVIDER);
        // Fixed coordinates that the radius test later expects to find in CLocationData.
        pLocation.setLatitude(37.5665);
        pLocation.setLongitude(126.9780);
        shadowOf(pManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, bEnabled ? pLocation : null);
    }

    /** Job 15: the radius filter needs a location, shows the real price and queues with it. */
    @Test public void radiusFilterNeedsLocationShowsPriceAndConnects() throws Exception
    {
        CMainActivity pMain = startMain("female");
        // Location is off before the dialog opens, so the first connect attempt must fail.
        setLocation(false);
        pMain.findViewById(R.id.radius).performClick();
        Dialog pDialog = ShadowDialog.getLatestDialog();
        click(pDialog, R.id.radius_option_1);
        CPremiumFeaturesConfigData pConfig = CPremiumFeaturesConfigData.getInstance();
        // Option 1 is the 30 radius; its price must be positive so the label check cannot pass on
        // a zero.
        long lPrice = pConfig.getDistanceConfig().get(pConfig.getProductIdForRadius("30")).getPointsRequired();
        assertTrue(lPrice > 0);
        assertEquals(pMain.getString(R.string.connection_radius_30) + lPrice + pMain.getString(R.string.connection_radius_use_point),
                ((Button) pDialog.findViewById(R.id.radius_connect_button)).getText().toString());

        // With location off, connect shows an AlertDialog titled gps_dialog_title instead of
        // queuing.
        click(pDialog, R.id.radius_connect_button);
        android.app.AlertDialog pSettings = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(pMain.getString(R.string.gps_dialog_title), shadowOf(pSettings).getTitle().toString());
        // Its positive button opens the location source settings, and the radius dialog stays open
        // so the user can retry.
        pSettings.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        CTestHost.idleFor(50);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(pMain).getNextStartedActivity().getAction());
        assertTrue(pDialog.isShowing());

        setLocation(true);
        // With location on, connect closes the dialog, sets RADIUS_FILTER to 30, records the
        // latitude and queues the user.
        click(pDialog, R.id.radius_connect_button);
        assertTrue(CTestHost.waitUntil(() -> !pDialog.isShowing(), 5000));
        assertEquals("30", CAppMetaData.RADIUS_FILTER);
        assertEquals(37.5665, com.fenlelio.core.Data.Location.CLocationData.getInstance().getLat(), 1e-9);
        assertTrue(isQueued(m_sDevice));
        LocationManager pManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // After the fix is taken, no location update listener may remain registered.
        assertTrue(shadowOf(pManager).getLocationUpdateListeners().isEmpty());
    }

    /**
     * pointLayout opens the shop; its rows load asynchronously, so this waits up to 5 s for the
     * table to fill.
     */
    private CShopDialog openShop(CMainActivity pMain) throws Exception
    {
        pMain.findViewById(R.id.pointLayout).performClick();
        CShopDialog pShop = (CShopDialog) ShadowDialog.getLatestDialog();
        assertTrue(CTestHost.waitUntil(() -> ((TableLayout) pShop.findViewById(R.id.shop_items)).getChildCount() > 0, 5000));
        return pShop;
    }

    /**
     * Jobs 17 and 21: the shop lists packs and tokens; a token bought with points starts the clock.
     * Closed with the back key, the shop stops ticking; so does the main screen once destroyed.
     */
    @Test public void shopSellsTimeTokenAndCountersTick() throws Exception
    {
        CMainActivity pMain = startMain("male");
        CShopDialog pClosed = openShop(pMain);
        // The back key closes the first shop; points are then set to 4321, and after 1.5 s the
        // closed shop's point text must not show it.
        pClosed.onBackPressed();
        CPremiumFeaturesData.getInstance().setPoints(4321);
        CTestHost.idleFor(1500);
        assertNotEquals("4321", ((TextView) pClosed.findViewById(R.id.point)).getText().toString());
        // Points go back to the backend's balance so the later arithmetic matches the server.
        CPremiumFeaturesData.getInstance().setPoints(call(m_sDevice, "GET", "premium/availability", null).get("remainingPoints").getAsLong());

        CShopDialog pShop = openShop(pMain);
        CPremiumFeaturesConfigData pConfig = CPremiumFeaturesConfigData.getInstance();
        TableLayout pItems = pShop.findViewById(R.id.shop_items);
        // Rows are one extra row plus one per pack and one per token; 3 packs and 2 tokens give 6
        // rows.
        assertEquals(1 + pConfig.getPointsConfig().size() + pConfig.getTimeTokenConfig().size(), pItems.getChildCount());
        for (int nID : new int[]{R.id.free_charge1, R.id.free_charge8})
            assertNotNull(pShop.findViewById(nID));

        long lPoints = CPremiumFeaturesData.getInstance().getPoints();
        // The first token's key and cost come from the config; the click goes to the row right
        // after the packs.
        String sToken = pConfig.getTimeTokenConfig().keySet().iterator().next();
        long lCost = pConfig.getTimeTokenConfig().get(sToken).getPointsRequired();
        pItems.getChildAt(1 + pConfig.getPointsConfig().size()).performClick();
        assertTrue(CTestHost.waitUntil(() -> CPremiumFeaturesData.getInstance().isTimeAvailable(), 5000));
        // Buying deducts exactly the cost (1000 - 300 = 700 for those values) and closes the shop.
        assertEquals(lPoints - lCost, CPremiumFeaturesData.getInstance().getPoints());
        assertFalse(pShop.isShowing());

        TextView pTicket = pMain.findViewById(R.id.timeTicket);
        // The ticket text is read after 1.2 s and again after another 2.1 s; it must start with
        // time_ticket and have changed in between.
        CTestHost.idleFor(1200);
        String sFirst = pTicket.getText().toString();
        CTestHost.idleFor(2100);
        assertTrue(sFirst.startsWith(pMain.getString(R.string.time_ticket)));
        assertNotEquals(sFirst, pTicket.getText().toString());
        // The point view shows the new balance through CResultNumber.getNumber.
        assertEquals(com.daywalker.toolbox.Ulit.Result.CResultNumber.getNumber((int) (lPoints - lCost)), ((TextView) pMain.findViewById(R.id.point)).getText().toString());

        // The last started controller is taken through pause, stop and destroy; after that the
        // ticket text must stay the same for 1.5 s.
        CTestHost.s_pLastStarted.pause().stop().destroy();
        String sLast = pTicket.getText().toString();
        CTestHost.idleFor(1500);
        assertEquals(sLast, pTicket.getText().toString());
    }

    /** Job 18: each free-charge button opens the offerwall of its reward key. */
    @Test public void freeChargeButtonsOpenTheirOfferwalls() throws Exception
    {
        CMainActivity pMain = startMain("male");
        // The eight reward keys are paired with the eight buttons by index.
        String[] pKeys = pMain.getResources().getStringArray(R.array.reward_list);
        int[] pButtons = {R.id.free_charge1, R.id.free_charge2, R.id.free_charge3, R.id.free_charge4,
                R.id.free_charge5, R.id.free_charge6, R.id.free_charge7, R.id.free_charge8};
        assertEquals(8, pKeys.length);
        for (int i = 0; i < 8; i++)
        {
            // A fresh shop is opened for each button.
            CShopDialog pShop = openShop(pMain);
            click(pShop, pButtons[i]);
            Intent pOpened = shadowOf(pMain).getNextStartedActivity();
            assertNotNull(pKeys[i], pOpened);
            // OH_POINT passes the user id as uId; every other key passes an offerwall extra that
            // starts with the key.
            if (pKeys[i].equals("OH_POINT"))
                assertEquals(CAppMetaData.getUserID(), pOpened.getStringExtra("uId"));
            else
                assertTrue(pKeys[i], pOpened.getStringExtra("offerwall").startsWith(pKeys[i]));
        }

        // APP_ALL asks for its permissions first; the grant is no camera request, and a new tap opens it.
        while (shadowOf(pMain).getNextStartedActivityForResult() != null);
        // With the for-result queue drained, the phone permission is denied so the APP_ALL button
        // must ask for permissions first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        click(openShop(pMain), pButtons[java.util.Arrays.asList(pKeys).indexOf("APP_ALL")]);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest pRequest = shadowOf(pMain).getLastRequestedPermission();
        // The permission request and the activity started for result share one request code.
        assertEquals(pRequest.requestCode, shadowOf(pMain).getNextStartedActivityForResult().requestCode);
        // An int array starts as zeros, and zero is PERMISSION_GRANTED, so every permission is
        // reported as granted.
        int[] pGranted = new int[pRequest.requestedPermissions.length];
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(pRequest.requestedPermissions);
        pMain.onRequestPermissionsResult(pRequest.requestCode, pRequest.requestedPermissions, pGranted);
        // After the grant, no further activity is started for result.
        assertEquals(null, shadowOf(pMain).getNextStartedActivityForResult());
        // A second tap, now with the permissions held, opens the APP_ALL offerwall.
        click(openShop(pMain), pButtons[java.util.Arrays.asList(pKeys).indexOf("APP_ALL")]);
        assertTrue(shadowOf(pMain).getNextStartedActivity().getStringExtra("offerwall").startsWith("APP_ALL"));
    }

    /** Job 19: a completed purchase (billing set to paid here) is credited by the backend. */
    @Test public void paidPurchaseIsCreditedByBackend() throws Exception
    {
        CMainActivity pMain = startMain("male");
        // The first pack in the points config is the one bought.
        CServiceConfigResponse.CPointConfig pPack = CPremiumFeaturesConfigData.getInstance().getPointsConfig().values().iterator().next();
        long lBefore = call(m_sDevice, "GET", "premium/availability", null).get("remainingPoints").getAsLong();
        // Main is set as the listener of a new CShopPointsConnect before the purchase is fed in.
        new CShopPointsConnect().setListener(pMain);
        // The order id and purchase token carry m_sDevice, so each device's purchase is distinct
        // to the backend; purchaseState 0 is the purchased state.
        String sJson = "{\"orderId\":\"GPA.1-" + m_sDevice + "\",\"productId\":\"" + pPack.getGooglePlayProductId()
                + "\",\"purchaseTime\":1,\"purchaseToken\":\"tok-" + m_sDevice + "\",\"purchaseState\":0}";
        // The billing manager's listener is called directly with OK and the single purchase.
        CBillingManager.getInstance().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase(sJson, "signature")));
        // The expected balance is the earlier balance plus the pack's points, parsed from a
        // string: 100 + "500" gives 600.
        long lExpected = lBefore + Long.parseLong(pPack.getPoints());
        assertTrue(CTestHost.waitUntil(() -> CPremiumFeaturesData.getInstance().getPoints() == lExpected, 5000));
        // The backend's own balance must agree with the app's.
        assertEquals(lExpected, call(m_sDevice, "GET", "premium/availability", null).get("remainingPoints").getAsLong());
    }

    /** Job 20: the drawer's shop, Q&A, invite, review and version. */
    @Test public void drawerItemsDoTheirJobs() throws Exception
    {
        CMainActivity pMain = startMain("male");
        // Opens the drawer before its menu actions are performed.
        pMain.findViewById(R.id.naviLayout).performClick();
        android.view.Menu pMenu = ((NavigationView) pMain.findViewById(R.id.nav_view)).getMenu();

        pMenu.performIdentifierAction(R.id.shop, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CShopDialog);

        pMenu.performIdentifierAction(R.id.qna, 0);
        CInquiryDialog pInquiry = (CInquiryDialog) ShadowDialog.getLatestDialog();
        // Sending an empty inquiry gives a toast; once text is entered, the list must show it with
        // a Q. prefix within 5 s.
        click(pInquiry, R.id.inquiry_send_button);
        assertEquals("문의 내용을 입력하세요.", ShadowToast.getTextOfLatestToast());
        ((TextView) pInquiry.findViewById(R.id.inquiry_edit_text)).setText("포인트는 어떻게 받나요?");
        click(pInquiry, R.id.inquiry_send_button);
        assertTrue(CTestHost.waitUntil(() -> textOf(pInquiry.findViewById(R.id.inquiry_list)).contains("Q. 포인트는 어떻게 받나요?"), 5000));

        // Invite starts a chooser that wraps an ACTION_SEND intent.
        pMenu.performIdentifierAction(R.id.invite, 0);
        Intent pChooser = shadowOf(pMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, pChooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) pChooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Review only shows a toast, and version shows the version text as a toast.
        pMenu.performIdentifierAction(R.id.review, 0);
        assertEquals("준비 중입니다.", ShadowToast.getTextOfLatestToast());
        pMenu.performIdentifierAction(R.id.version, 0);
        assertEquals("Alpha 1.0.0", ShadowToast.getTextOfLatestToast());
    }
}
