/*
 * Runs the main chat screen, where the user is matched with one stranger at a time over an XMPP
 * service. On create it builds the toolbar, drawer, one-page conversation pager and click targets,
 * then either asks for a gender or logs in straight away. onLoginSuccess binds the XMPP service,
 * which registers this activity as the message listener, starts a one-second timer for the points
 * and time-ticket labels, and initialises some reward SDKs. Callbacks then update the chat view on
 * the UI thread and the shared CAppMetaData.PEER and APP_STATE. A pager swipe or the connect
 * button tells the old peer it is disconnected, sets PEER to "NONE" and asks for a new match.
 */
package com.fenlelio.core.Activity.Main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.daywalker.toolbox.Custom.Activity.CBaseActivity;
import com.daywalker.toolbox.Ulit.Device.CDeviceInfo;
import com.daywalker.toolbox.Ulit.Result.CResultImage;
import com.daywalker.toolbox.Ulit.Result.CResultLog;
import com.daywalker.toolbox.Ulit.Result.CResultNumber;
import com.daywalker.toolbox.Ulit.Result.CResultText;
import com.fpang.lib.FpangSession;
import com.github.bassaer.chatmessageview.models.Message;
import com.github.bassaer.chatmessageview.models.User;
import com.google.android.material.navigation.NavigationView;
import com.kyad.adlibrary.AppAllOfferwallSDK;
import com.mindorks.paracamera.Camera;
import com.nextapps.naswall.NASWall;
import com.ohc.freecharge.OhcInitActivity;
import com.pincrux.offerwall.PincruxOfferwall;
import com.tnkfactory.ad.TnkSession;
import com.fenlelio.core.Activity.Main.Fragment.CConversationView;
import com.fenlelio.core.Billing.CBillingManager;
import com.fenlelio.core.Billing.IBillingManagerListener;
import com.fenlelio.core.Connect.Chat.CChatConnect;
import com.fenlelio.core.Connect.Chat.IChatConnectUIListener;
import com.fenlelio.core.Connect.Login.CLoginConnect;
import com.fenlelio.core.Connect.Login.ILoginListener;
import com.fenlelio.core.Connect.PremiumService.CPremiumServiceConnect;
import com.fenlelio.core.Connect.Shop.IShopTimeTokenConnectListener;
import com.fenlelio.core.Connect.Start.CStartConnect;
import com.fenlelio.core.Connect.Start.IStartCheckConnectListener;
import com.fenlelio.core.Connect.Start.IStartConnectListener;
import com.fenlelio.core.Data.App.CAppMetaData;
import com.fenlelio.core.Data.Location.CLocationData;
import com.fenlelio.core.Data.Location.CLocationUtils;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesConfigData;
import com.fenlelio.core.Data.Premium.CPremiumFeaturesData;
import com.fenlelio.core.Dialog.Gender.CGenderDialog;
import com.fenlelio.core.Dialog.Gender.IGenderDialogDelegate;
import com.fenlelio.core.Dialog.Inquiry.CInquiryDialog;
import com.fenlelio.core.Dialog.Shop.CShopDialog;
import com.fenlelio.core.Dialog.Shop.IShopDialogDelegate;
import com.fenlelio.core.Location.CGPSTracker;
import com.fenlelio.core.Popup.Audio.CAudioPopup;
import com.fenlelio.core.Popup.Audio.IAudioPopupDelegate;
import com.fenlelio.core.R;
import com.fenlelio.core.Service.CHeaderUtil;
import com.fenlelio.core.Service.Response.Start.CStartResponse;
import com.fenlelio.core.Task.Download.CDownloadAudioTask;
import com.fenlelio.core.Task.Download.CDownloadTask;
import com.fenlelio.core.Task.Upload.CUploadAudioTask;
import com.fenlelio.core.Task.Upload.CUploadTask;
import com.fenlelio.core.XMPP.CLocalBinder;
import com.fenlelio.core.XMPP.CXMPPService;
import com.fenlelio.core.XMPP.IXMPPListener;
import com.fenlelio.core.XMPP.Model.CChatMessage;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import kr.ive.offerwall_sdk.IveOfferwall;
import kr.ive.offerwall_sdk.IveOfferwallStyle;

import net.flexplatform.sdk.FlexTools;

public class CMainActivity extends CBaseActivity implements
        NavigationView.OnNavigationItemSelectedListener, IGenderDialogDelegate,
        IShopDialogDelegate, IAudioPopupDelegate, ILoginListener, IChatConnectUIListener,
        IStartConnectListener, IStartCheckConnectListener, IShopTimeTokenConnectListener,
        IBillingManagerListener, IXMPPListener, AppAllOfferwallSDK.AppAllOfferwallSDKListener {

    /**
     * Static chat-view users with ids 1 and 0. Messages built with ME are drawn on the right, as
     * in sendMessage and sendAudio; messages built with PEER are drawn on the left, as in
     * processTextMessage and the downloaded-media methods.
     */
    public static User PEER = new User(1, "Stranger", null);
    public static User ME = new User(0, "me", null);

    /**
     * createButton makes this activity the click listener for each id here, and onClick branches
     * on the same ids, so a new id needs both an entry here and a branch there.
     */
    private static final int[] BUTTON_ID_LIST = {R.id.naviLayout, R.id.pointLayout, R.id.timeTicket, R.id.connect_button};

    /**
     * Filled once by getRewardList from R.array.reward_list. onClickChargeType uses the shop
     * dialog's index as a position in this array, so the array order must match the order of the
     * dialog's charge options.
     */
    private String[] m_pRewardList;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. It stays null until the
     * binding started by onLoginSuccess completes, so getService() can return null before then.
     */
    private CXMPPService m_pService;
    private boolean m_bLoginState;

    private Toolbar m_pToolbar;
    private DrawerLayout m_pDrawerLayout;
    private LinearLayout m_pDimLayout;
    private NavigationView m_pNavigationView;
    private TextView m_pNavigationPointTextView;
    private ImageView m_pNavigationGenderImageView;
    private TextView m_pPointTextView;
    private TextView m_pTimeTicketTextView;

    private CMainChatViewPager m_pViewPager;
    private CMainChatPagerAdapter m_pPagerAdapter;
    private CConversationView m_pConversationView;

    private Button m_pConnectButton;

    /**
     * Created in onLoginSuccess and cancelled in onDestroy; it is still null if the activity is
     * destroyed before login succeeds, which is why onDestroy checks it.
     */
    private Timer m_pTimer;

    /**
     * The binder is expected to be a CLocalBinder. Once connected, the service is kept here and
     * this activity becomes the XMPP client's listener, so every process*Message and processUser*
     * callback below is delivered through this registration.
     */
    private final ServiceConnection m_pConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            m_pService = (CXMPPService) ((CLocalBinder) binder).getService();

            CXMPPService.getClient().setListener(CMainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            m_pService = null;
        }
    };

    /**
     * Static entry point; the intent is built by the base class's getIntent helper for this
     * activity class.
     */
    public static void start(Context context) {
        context.startActivity(getIntent(context, CMainActivity.class));
    }

    /* OVERRIDE */

    @Override
    protected int getResourceID() {
        return R.layout.activity_main;
    }

    /**
     * Views are created before the login request because onLoginSuccess uses the dim layout, the
     * navigation header's gender image and the pager's conversation view.
     */
    @Override
    protected void create() {
        createInit();
        requestLogin();
    }

    /* CREATE */

    private void createInit() {
        // Runs first so the logger and the billing manager singleton exist before any screen code
        // or login callback can use them.
        initApp();
        createToolbar();
        createNavigation();
        createFragment();
        createButton();
    }

    private void createToolbar() {
        /**
         * Set Toolbar
         */
        setSupportActionBar(getMainToolbar());
        // The toolbar is registered as the action bar and then hidden, so the screen shows no
        // action bar while the activity still has one set.
        getMainToolbar().setVisibility(View.GONE);
    }

    private void createNavigation() {
        // Drawer item taps go to onNavigationItemSelected.
        getNavigationView().setNavigationItemSelectedListener(this);

        // The header is inflated in code, so its point and gender views are looked up on the
        // header view, not on the activity. The timer task and setGender both check these two
        // fields for null before using them.
        View mHeader = getNavigationView().inflateHeaderView(R.layout.view_header_main);
        m_pNavigationPointTextView = mHeader.findViewById(R.id.point);
        m_pNavigationGenderImageView = mHeader.findViewById(R.id.gender);
    }

    /**
     * The pager starts with one conversation view. requestNewPage adds a second one on connect or
     * disconnect, and swiping to it starts a new match.
     */
    private void createFragment() {
        getPagerAdapter().addView(getConversationView());

        getViewPager().setAdapter(getPagerAdapter());
        getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Example: with two pages, swiping to position 1 removes the view at 0. The old second
            // view becomes index 0 and the current conversation view. The old peer is then told it
            // is disconnected, PEER becomes "NONE", and a filtered match request is sent.
            @Override
            public void onPageSelected(int position) {
                // Only forward moves have an earlier page to remove. Position 0 keeps its single
                // view, and the rest of this method still runs.
                if (position > 0) {
                    if (getPagerAdapter().getView(position - 1) != null) {
                        getPagerAdapter().removeView(getViewPager(), position - 1);
                    }
                }

                // Reassigned after the removal so that later getConversationView() calls reach the
                // page now on screen, not the removed one.
                m_pConversationView = (CConversationView) getPagerAdapter().getView(0);
                // Re-enables paging on the custom pager; processUserConnected and
                // processUserDisconnected also turn it on.
                getViewPager().setEvent(true);

                CChatConnect mChatConnect = new CChatConnect(CMainActivity.this);

                // Tells the current peer this side has left, using the user token as the message
                // body, before the peer id is overwritten below.
                if (CAppMetaData.PEER != null) {
                    CChatMessage mCChatMessage = new CChatMessage(CHeaderUtil.getHeaders().get(CHeaderUtil.USER_TOKEN), "disconnected");
                    getService().getClient().sendMessage(mCChatMessage, CAppMetaData.PEER);
                }

                // "NONE" marks that there is no partner; sendMessage checks for it before sending
                // any text.
                CAppMetaData.PEER = "NONE";
                getConversationView().requestChatViewFilter();
                // The new match request carries the stored radius and gender filters; the plain
                // connect button sends none.
                mChatConnect.connectFilters(CAppMetaData.RADIUS_FILTER, CAppMetaData.GENDER_FILTER);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void createButton() {
        // The button stays disabled until processUserConnected or processUserDisconnected enables
        // it, which each does only when CAppMetaData.IS_XMPP_CONNECTED is true.
        getConnectButton().setEnabled(false);

        for (int mAddID : BUTTON_ID_LIST) {
            findViewById(mAddID).setOnClickListener(this);
        }
    }

    private void initApp() {
        CResultLog.init(this);
        CBillingManager.getBillingManager(this);
    }

    /* GETTER */

    public int getTextSize() {
        // "Font" is stored as a string, and the size is value × 3 + 12. For example "2" gives 18
        // and the default "0" gives 12. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        return (Integer.valueOf(sharedPreferences.getString("Font", "0")) * 3) + 12;
    }

    public int getBackgroundColor() {
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Returns 1 when no "Background" value has been stored.
        return sharedPreferences.getInt("Background", 1);
    }

    /**
     * Loads the array on first use and then reuses the cached copy.
     */
    private String[] getRewardList() {
        if (m_pRewardList == null) {
            Resources mResources = getResources();
            m_pRewardList = mResources.getStringArray(R.array.reward_list);
        }

        return m_pRewardList;
    }

    /**
     * Each view getter finds its view once with findViewById and caches it. A getter returns null
     * if the inflated layout has no view with that id.
     */
    private Toolbar getMainToolbar() {
        if (m_pToolbar == null) {
            m_pToolbar = findViewById(R.id.toolbar);
        }

        return m_pToolbar;
    }

    private DrawerLayout getDrawerLayout() {
        if (m_pDrawerLayout == null) {
            m_pDrawerLayout = findViewById(R.id.drawer_layout);
        }

        return m_pDrawerLayout;
    }

    private LinearLayout getDimLayout() {
        if (m_pDimLayout == null) {
            m_pDimLayout = findViewById(R.id.dimLayout);
        }

        return m_pDimLayout;
    }

    private NavigationView getNavigationView() {
        if (m_pNavigationView == null) {
            m_pNavigationView = findViewById(R.id.nav_view);
        }

        return m_pNavigationView;
    }

    private TextView getPointTextView() {
        if (m_pPointTextView == null) {
            m_pPointTextView = findViewById(R.id.point);
        }

        return m_pPointTextView;
    }

    private TextView getTimeTicketTextView() {
        if (m_pTimeTicketTextView == null) {
            m_pTimeTicketTextView = findViewById(R.id.timeTicket);
        }

        return m_pTimeTicketTextView;
    }

    public Button getConnectButton() {
        if (m_pConnectButton == null) {
            m_pConnectButton = findViewById(R.id.connect_button);
        }

        return m_pConnectButton;
    }

    private CMainChatViewPager getViewPager() {
        if (m_pViewPager == null) {
            m_pViewPager = findViewById(R.id.view_pager);
        }

        return m_pViewPager;
    }

    /**
     * Unlike the view getters, the adapter is not part of the layout; it is created in code on
     * first use.
     */
    private CMainChatPagerAdapter getPagerAdapter() {
        if (m_pPagerAdapter == null) {
            m_pPagerAdapter = new CMainChatPagerAdapter();
        }

        return m_pPagerAdapter;
    }

    /**
     * Created on first use for page 0; onPageSelected later replaces the field with whichever view
     * ends up at index 0.
     */
    private CConversationView getConversationView() {
        if (m_pConversationView == null) {
            m_pConversationView = new CConversationView(this);
        }

        return m_pConversationView;
    }

    /**
     * Returns null until onServiceConnected has run and after onServiceDisconnected.
     */
    public CXMPPService getService() {
        return m_pService;
    }

    /* SETTER */

    private void setLoginState(boolean state) {
        m_bLoginState = state;
    }

    /**
     * Any value other than "male" or "female", including the "Unknown" default passed by
     * onLoginSuccess, selects the third drawable. A null gender would make the string switch throw
     * NullPointerException.
     */
    private void setGender(String gender) {
        if (m_pNavigationGenderImageView != null) {
            switch (gender) {
                case "male":
                    m_pNavigationGenderImageView.setBackground(CResultImage.getDrawable(this, R.drawable.boy_profile));
                    break;
                case "female":
                    m_pNavigationGenderImageView.setBackground(CResultImage.getDrawable(this, R.drawable.girl_profile));
                    break;
                default:
                    m_pNavigationGenderImageView.setBackground(CResultImage.getDrawable(this, R.drawable.foreigner_profile));
                    break;
            }
        }
    }

    /* CHECK */

    private boolean isLoginState() {
        return m_bLoginState;
    }

    /* REQUEST */

    private void requestLogin() {
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String gender = sharedPreferences.getString("Gender", "");

        if (gender.isEmpty()) {
            CGenderDialog.create(this, this).show();
        } else {
            CLoginConnect mLoginConnect = CLoginConnect.create(this, this);
            mLoginConnect.requestLogin(gender);
        }
    }

    /**
     * Runs at the end of onLoginSuccess. Only the "APP_ALL" and "TNK" entries need start-up
     * set-up; every other entry is prepared on demand in onClickChargeType, and unmatched entries
     * are skipped.
     */
    private void requestReward() {
        for (String mItem : getRewardList()) {
            switch (mItem) {
                case "APP_ALL":
                    AppAllOfferwallSDK.getInstance().initOfferWall(
                            this,
                            getString(R.string.APP_ALL_API_KEY),
                            CAppMetaData.getUserID());
                    break;
                case "TNK":
                    TnkSession.applicationStarted(this);
                    break;
            }
        }
    }

    /**
     * Adds a page only while the adapter holds at most one. Repeated connect or disconnect events
     * therefore never stack up more than two pages.
     */
    private void requestNewPage() {
        if (getPagerAdapter().getCount() <= 1) {
            CConversationView mCConversationView = new CConversationView(this);
            getPagerAdapter().addView(mCConversationView);
            getPagerAdapter().notifyDataSetChanged();
        }
    }

    public void requestChatViewFilter() {
        getConversationView().requestChatViewFilter();
    }

    /* ACTION */

    public void sendMessage() {
        if (CAppMetaData.PEER != null && !CAppMetaData.PEER.equals("NONE")) {
            String mMessage = getConversationView().getChatView().getInputText();
            if (!mMessage.equals("")) {
                final Message mCMessage = new Message.Builder()
                        .setUser(ME)
                        .setRightMessage(true)
                        .setMessageText(mMessage)
                        .hideIcon(true)
                        .build();

                CChatMessage mCChatMessage = new CChatMessage(mMessage, "text");
                getService().getClient().sendMessage(mCChatMessage, CAppMetaData.PEER);

                getConversationView().getChatView().send(mCMessage);
                getConversationView().getChatView().setInputText("");
            }
        } else if (CAppMetaData.APP_STATE != null && (CAppMetaData.APP_STATE.equals("disconnected") || CAppMetaData.APP_STATE.equals("waiting"))) {
            getConversationView().getChatView().setInputText("");
        }
    }

    public void sendImageDownload(String url) {
        // The true flag marks this download as the user's own upload; processImageMessage passes
        // false for images received from the peer.
        new CDownloadTask(this, true).execute(url, CAppMetaData.PEER);
    }

    /**
     * Opens the system chooser for a plain-text ACTION_SEND, so the user picks the app that shares
     * the text.
     */
    private void showShareText(String subject, String text, String title) {
        Intent mIntent = new Intent(android.content.Intent.ACTION_SEND);
        mIntent.setType("text/plain");
        mIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        mIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(mIntent, title));
    }

    /**
     * Accept reads the GPS position. If a location is available and latitude is non-zero, the
     * coordinates are stored in CLocationData, where processLocationReceived later reads them, and
     * sent as "lat,lon". A zero latitude counts as no fix and sends R.string.declined. With no
     * location available, nothing is sent and the location settings are opened.
     */
    public void showSendLocationDialog(final CBaseActivity activity, String title, CharSequence message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        if (title != null) {
            alertDialog.setTitle(title);
        }

        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(this.getString(R.string.accept), (dialog, which) -> {
            final CGPSTracker mCGPSTracker = new CGPSTracker(activity);

            if (mCGPSTracker.isCanGetLocation()) {
                final double latitude = mCGPSTracker.getLatitude();
                final double longitude = mCGPSTracker.getLongitude();

                if (latitude != 0) {
                    CLocationData.getInstance().setLat(latitude);
                    CLocationData.getInstance().setLon(longitude);

                    // Example: latitude 37.5665 and longitude 126.978 produce the body
                    // "37.5665,126.978" with type "location".
                    CChatMessage chatMessage = new CChatMessage(String.format("%s,%s", latitude, longitude), "location");
                    getService().getClient().sendMessage(chatMessage, CAppMetaData.PEER);
                } else {
                    // The accept path sends the localized R.string.declined text, while the
                    // decline button below sends the literal "declined"; both use the "location"
                    // type.
                    CChatMessage mCChatMessage = new CChatMessage(getString(R.string.declined), "location");
                    getService().getClient().sendMessage(mCChatMessage, CAppMetaData.PEER);
                }

                dialog.cancel();
            } else {
                mCGPSTracker.showSettings();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.decline), (dialog, which) -> {
            CChatMessage chatMessage = new CChatMessage("declined", "location");
            getService().getClient().sendMessage(chatMessage, CAppMetaData.PEER);
            dialog.cancel();
        });

        alertDialog.show();
    }

    /**
     * Pictures from this user use only the photo URL. Pictures from the peer also point at the
     * local JPEG: for the name "abc" the file is "<filesDir>/abc.jpg", so the download must
     * already have written that file.
     */
    public void showDownloadedImage(String aImageName, boolean aSentByMe) {
        if (aSentByMe) {
            Message mCMessage = new Message.Builder()
                    .setRightMessage(true)
                    .setUser(ME)
                    .setPhotoUrl(aImageName)
                    .setType(Message.Type.PICTURE)
                    .hideIcon(true)
                    .build();

            getConversationView().getChatView().send(mCMessage);
        } else {
            final Message mCMessage = new Message.Builder()
                    .setRightMessage(false)
                    .setUser(PEER)
                    .setPhotoUrl(aImageName)
                    .setType(Message.Type.PICTURE)
                    .setPictureFile(String.format("%s/%s.jpg", getFilesDir(), aImageName))
                    .hideIcon(true)
                    .build();

            getConversationView().getChatView().send(mCMessage);
        }
    }

    public void showDownloadedAudio(String aAudioURI) {
        // Always drawn as the peer's message. The argument is a file path, turned into a file Uri
        // here.
        final Message mCMessage = new Message.Builder()
                .setRightMessage(false)
                .setUser(PEER)
                .setAudioUri(Uri.fromFile(new File(aAudioURI)))
                .setType(Message.Type.AUDIO)
                .hideIcon(true)
                .build();

        getConversationView().getChatView().send(mCMessage);
    }

    /* BINDER */

    private void doBindService() {
        // BIND_AUTO_CREATE creates the service if it is not running. The connection callback then
        // fills m_pService and registers the listener.
        bindService(new Intent(this, CXMPPService.class), this.m_pConnection, Context.BIND_AUTO_CREATE);
    }

    private void doUnbindService() {
        if (m_pConnection != null) {
            try {
                // unbindService throws IllegalArgumentException when this connection is not bound,
                // for example when the activity is destroyed before login binds it. The exception
                // is caught and only printed.
                unbindService(this.m_pConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /* NATIVE */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the gallery and camera results lead to one bitmap, which is shrunk if needed, saved
        // as a private JPEG and handed to CUploadTask.
        super.onActivityResult(requestCode, resultCode, data);

        Bitmap mBitmap = null;

        if (requestCode == CConversationView.REQUEST_GALLERY) {
            try {
                // If the gallery pick is cancelled, data can be null. The exception is then
                // caught, the bitmap stays null and nothing is uploaded.
                mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (requestCode == Camera.REQUEST_TAKE_PHOTO) {
            // A cancelled capture is ignored.
            if (resultCode != RESULT_CANCELED) {
                try {
                    mBitmap = getConversationView().getCamera().getCameraBitmap();
                } catch (Exception e) {
                }
            }
        }
        // getByteCount is width × height × bytes per pixel. A 1000×800 bitmap at 4 bytes per pixel
        // is 3,200,000 bytes, so it is scaled to 320×256 (ratio 1.25), which is 327,680 bytes. A
        // 1000×4000 image has ratio 0.25, so it becomes 320×1280, still 1,638,400 bytes, and the
        // second check shows the alert.
        if (mBitmap != null) {
            System.out.println(mBitmap.getByteCount());
            // A random UUID gives each saved image its own file name, so a new image does not
            // overwrite an earlier one still being uploaded.
            String mFileName = UUID.randomUUID().toString();
            try {
                // Downscale large images to a fixed width, keeping the aspect ratio
                if (mBitmap.getByteCount() > 1000000) {
                    final int width = 320;
                    float ratio = (float) mBitmap.getWidth() / (float) mBitmap.getHeight();
                    int height = Math.round(width / ratio);
                    mBitmap = Bitmap.createScaledBitmap(mBitmap, width, height, false);

                }

                System.out.println(mBitmap.getByteCount());
                if (mBitmap.getByteCount() > 1000000) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle("Large Image");
                    alert.setMessage("Please upload smaller size image");
                    alert.setPositiveButton("OK", null);
                    alert.show();
                } else {
                    // CUploadTask reads <filesDir>/<name>, sends the image and shows it.
                    try (java.io.FileOutputStream mOutput = openFileOutput(mFileName + ".jpg", MODE_PRIVATE)) {
                        // JPEG at quality 90 is what CUploadTask receives; the try-with-resources
                        // closes the stream before the upload task starts.
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, mOutput);
                    }
                    new CUploadTask(this).execute(mFileName + ".jpg");
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked in each branch. Code 100 is the one this method
        // treats as the camera request, and once it is granted the photo is taken right away.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    getConversationView().getCamera().takePicture();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastMessage("카메라를 사용할 수 없습니다.");
                }
            }
        }

        if (requestCode == CAudioPopup.EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // When storage access is granted, the audio popup opens; its recording comes back
                // through sendAudio.
                new CAudioPopup(this, this).showAudioPopup();
            }
        }
    }

    /* IMPLEMENT OnClickListener */

    @Override
    public void onClick(View view) {
        // The base class handles the click first. Both the points area and the time ticket open
        // the shop dialog. The connect button sends the peer the same "disconnected" notice as a
        // page swipe, but asks for a match with no filters and disables itself until the next
        // connect or disconnect event.
        super.onClick(view);

        if (view.getId() == R.id.naviLayout) {
            getDrawerLayout().openDrawer(Gravity.START);
        } else if (view.getId() == R.id.pointLayout) {
            CShopDialog mShopDialog = CShopDialog.create(this, this, this);
            mShopDialog.show();
        } else if (view.getId() == R.id.timeTicket) {
            CShopDialog mShopDialog = CShopDialog.create(this, this, this);
            mShopDialog.show();
        } else if (view.getId() == R.id.connect_button) {
            CChatConnect mChatConnect = new CChatConnect(this);

            if (CAppMetaData.PEER != null) {
                CChatMessage mCChatMessage = new CChatMessage(CHeaderUtil.getHeaders().get(CHeaderUtil.USER_TOKEN), "disconnected");
                getService().getClient().sendMessage(mCChatMessage, CAppMetaData.PEER);
            }

            CAppMetaData.PEER = "NONE";
            mChatConnect.connect(null, null);
            getConnectButton().setEnabled(false);
        }
    }

    /* IMPLEMENT NavigationView.OnNavigationItemSelectedListener */

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.shop) {
            CShopDialog mShopDialog = CShopDialog.create(this, this, this);
            mShopDialog.show();
        } else if (item.getItemId() == R.id.qna) {
            CInquiryDialog mCInquiryDialog = CInquiryDialog.create(this);
            mCInquiryDialog.show();
        } else if (item.getItemId() == R.id.invite) {
            showShareText("Invite to join Rchat", "http://play.google.com", "Invite Friends!");
        } else if (item.getItemId() == R.id.review) {
            showToastMessage("준비 중입니다.");
        } else if (item.getItemId() == R.id.version) {
            showToastMessage("Alpha 1.0.0");
        }

        // Returning false means NavigationView does not show the tapped item as selected.
        return false;
    }

    /* IMPLEMENT IGenderDialogDelegate */

    @Override
    public void didTouchGenderDialogResult(String gender) {
        // Sends the same login request as requestLogin's saved-gender path, using the gender
        // chosen in the dialog.
        CLoginConnect mLoginConnect = CLoginConnect.create(this, this);
        mLoginConnect.requestLogin(gender);
    }

    /* IMPLEMENT IShopDialogDelegate */

    @Override
    public void onClickChargeType(int index) {
        // An index outside the reward list throws ArrayIndexOutOfBoundsException. Entries with no
        // case fall to the default toast.
        switch (getRewardList()[index]) {
            case "IVE":
                IveOfferwall.UserData mOfferwallUserData = new IveOfferwall.UserData(CAppMetaData.getUserID());
                IveOfferwallStyle mOfferwallStyle = new IveOfferwallStyle();
                mOfferwallStyle.setType("NORMAL");
                IveOfferwall.openActivity(this, mOfferwallUserData, mOfferwallStyle);
                break;
            case "FLEX": {
                FlexTools.FlexAdList(this, getString(R.string.FLEX_API_KEY), CAppMetaData.getUserID(), "PORTRAIT");
                break;
            }
            case "APP_ALL":
                // Runtime permissions exist from API 23. If any permission is missing, the request
                // is made and the method returns, so the user must tap again once it is granted.
                // Code 101 keeps the answer apart from the camera's 100 in onRequestPermissionsResult.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE,
                                android.Manifest.permission.GET_ACCOUNTS,
                                android.Manifest.permission.ACCESS_WIFI_STATE,
                                android.Manifest.permission.ACCESS_NETWORK_STATE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);

                        return;
                    }
                }

                // Relies on initOfferWall, which requestReward called after login. A false result
                // shows a toast.
                if (!AppAllOfferwallSDK.getInstance().showAppAllOfferwall(this)) {
                    showToastMessage("SDK initialization error.");
                }

                break;
            case "PINCRUX": {
                PincruxOfferwall mOfferwall = PincruxOfferwall.getInstance();
                mOfferwall.init(this, getString(R.string.PINCRUX_API_KEY), CAppMetaData.getUserID());
                mOfferwall.startPincruxOfferwallActivity(this);
                break;
            }
            case "NAS": {
                // Uses the same check-then-return pattern as the "APP_ALL" case, with only the two
                // permissions this wall needs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(new String[]{android.Manifest.permission.GET_ACCOUNTS,
                                android.Manifest.permission.READ_PHONE_STATE}, 101);

                        return;
                    }
                }

                NASWall.init(this, false);
                NASWall.open(this, CAppMetaData.getUserID());
                break;
            }
            case "TNK": {
                TnkSession.setUserName(this, CAppMetaData.getUserID());
                TnkSession.showAdList(this);
                break;
            }
            // Only the calls inside the try are protected from NoClassDefFoundError. setDebug and
            // init run outside it, so a missing class there is not caught.
            case "AD_SYNC": {
                FpangSession.setDebug(false);
                FpangSession.init(this);

                try {
                    FpangSession.setUserId(CAppMetaData.getUserID());
                    FpangSession.setMarket("google");
                    FpangSession.showAdsyncList(this);
                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();
                }
                break;
            }
            case "OH_POINT":
                Intent mIntent = new Intent(this, OhcInitActivity.class);
                mIntent.putExtra("uId", CAppMetaData.getUserID());

                // The extra is added only when the configured URL string is not blank; otherwise
                // the activity starts with the user id alone.
                if (!CResultText.isBlankText(getString(R.string.OH_POINT_URL))) {
                    mIntent.putExtra("etc2", getString(R.string.OH_POINT_URL));
                }

                startActivity(mIntent);
                break;
            default:
                showToastMessage("준비 중입니다.");
                break;
        }
    }

    /* IMPLEMENT IAudioPopupDelegate */

    @Override
    public void sendAudio(Uri aAudioUri) {

        // The audio bubble is shown before the upload. CUploadAudioTask gets the same message and
        // chat view, together with the Uri's file path.
        final Message mFileMessage = new Message.Builder()
                .setUser(ME)
                .setRightMessage(true)
                .setAudioUri(aAudioUri)
                .setType(Message.Type.AUDIO)
                .hideIcon(true)
                .build();

        getConversationView().getChatView().send(mFileMessage);

        new CUploadAudioTask(this, mFileMessage, getConversationView().getChatView()).execute(aAudioUri.getPath());
    }

    /* IMPLEMENT ILoginListener */

    @Override
    public void onLoginSuccess() {
        // The order is: mark login, show the waiting notice, start the service binding (the
        // listener is attached later in onServiceConnected), start the timer, show the first-run
        // overlay, set the gender icon, and initialise rewards.
        setLoginState(true);
        processUserWaiting();
        doBindService();

        m_pTimer = new Timer();
        // The Timer thread is not the UI thread. The task starts after 100 ms, repeats every 1000
        // ms, and posts its view updates with runOnUiThread. onDestroy cancels it.
        m_pTimer.schedule(new CTimerTokenTask(), 100, 1000);

        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String firstLogin = sharedPreferences.getString("FirstLogin", "");

        // An empty "FirstLogin" value marks the first login. commit writes "TRUE" synchronously,
        // so the dim overlay appears only once until the app data is cleared, and tapping
        // dimCloseLayout hides it.
        if (firstLogin.equals("")) {
            sharedPreferences.edit().putString("FirstLogin", "TRUE").commit();
            getDimLayout().setVisibility(View.VISIBLE);
            findViewById(R.id.dimCloseLayout).setOnClickListener(v -> getDimLayout().setVisibility(View.GONE));
        }

        setGender(sharedPreferences.getString("Gender", "Unknown"));
        requestReward();
    }

    /* IMPLEMENT IChatConnectUIListener, IStartConnectListener */

    @Override
    public void onConnectSuccess() {
        // A successful match request only puts the screen back into the waiting state; the match
        // itself arrives later through processUserConnected.
        processUserWaiting();
    }

    @Override
    public void onStartupError() {
    }

    @Override
    public void handleUserWaitingOnStartup() {
        // Starts the status check in CStartConnect; its result comes back through this activity's
        // start-check listener methods.
        CResultLog.Log("Startup Completed");
        new CStartConnect(this).isCheckStatus();
    }

    @Override
    public void handleUserConnectedOnStartup(CStartResponse aResponse) {
        CResultLog.Log("Startup Completed Connected : " + aResponse);

        // The current user id is "<deviceId>_<appId>", and the peer is whichever side of the pair
        // is not that id. Example: user1 "d1_app" equal to the current id and user2 "x9_app" give
        // PEER "x9_app"; any other user1 makes user1 the peer.
        String mCurrentUser = String.format("%s_%s", CDeviceInfo.getDeviceUniqueID(this), CAppMetaData.getAppID());
        if (aResponse.getDetails().getUser1().equals(mCurrentUser)) {
            CAppMetaData.PEER = aResponse.getDetails().getUser2();
        } else {
            CAppMetaData.PEER = aResponse.getDetails().getUser1();
        }

        processUserConnected();
    }

    @Override
    public void handleInconsistentWaitingState() {
        // Resets the pairing like onPageSelected does and asks for a new match, using the stored
        // filters only while premium time is available and no filters otherwise.
        CChatConnect mChatConnect = new CChatConnect(this);

        if (CAppMetaData.PEER != null) {
            CChatMessage mCChatMessage = new CChatMessage(CHeaderUtil.getHeaders().get(CHeaderUtil.USER_TOKEN), "disconnected");
            getService().getClient().sendMessage(mCChatMessage, CAppMetaData.PEER);
        }

        CAppMetaData.PEER = "NONE";
        if (CPremiumFeaturesData.getInstance().isTimeAvailable()) {
            mChatConnect.connectFilters(CAppMetaData.RADIUS_FILTER, CAppMetaData.GENDER_FILTER);
        } else {
            mChatConnect.connect(null, null);
        }
    }

    /* IMPLEMENT IShopTimeTokenConnectListener */

    @Override
    public void timeTokenBuySuccess() {
        // Remaining seconds = (start ms + remaining s × 1000 − now ms) / 1000. Example: start
        // 1,000,000, remaining 60 and now 1,030,000 give (1,060,000 − 1,030,000) / 1000 = 30.
        // Negative results show as 0, and points are cast to int for display. Unlike the timer
        // task, this does not update the drawer header.
        runOnUiThread(() -> {
            long mTimeRemaining = ((CPremiumFeaturesData.getInstance().getStartTime()
                    + (CPremiumFeaturesData.getInstance().getTimeRemaining() * 1000L))
                    - System.currentTimeMillis()) / 1000L;

            long mPoint = CPremiumFeaturesData.getInstance().getPoints();

            if (mTimeRemaining < 0) {
                mTimeRemaining = 0;
            }

            getPointTextView().setText(CResultNumber.getNumber((int) mPoint));
            getTimeTicketTextView().setText(String.format("%s : %s%s", getString(R.string.time_ticket), mTimeRemaining, getString(R.string.second)));
        });
    }

    @Override
    public void timeTokenBuyFailed() {
    }

    /* IMPLEMENT IBillingManagerListener */

    @Override
    public void insufficientPoints() {
    }

    @Override
    public void onInsufficientPoints() {
    }

    @Override
    public void consumePoints() {
    }

    /* IMPLEMENT IXMPPListener */

    @Override
    public void processTextMessage(String text) {
        // runOnUiThread runs at once when already on the UI thread and otherwise posts, so the
        // chat view is always changed on the UI thread whichever thread the client calls from.
        runOnUiThread(() -> {
            Message chatMessage = new Message.Builder()
                    .setUser(PEER)
                    .setRightMessage(false)
                    .setMessageText(text)
                    .hideIcon(true)
                    .build();

            getConversationView().getChatView().receive(chatMessage);
            getConversationView().getChatView().scrollToEnd();
        });
    }

    @Override
    public void processImageMessage(String url) {
        // Downloads a received image with the false flag, against the current peer;
        // sendImageDownload uses true for the user's own images.
        new CDownloadTask(this, false).execute(url, CAppMetaData.PEER);
    }

    @Override
    public void processAudioMessage(String url) {
        new CDownloadAudioTask(this).execute(url, CAppMetaData.PEER);
    }

    @Override
    public void processUserConnected() {
        // Clears the old transcript, shows the "connected" notice, enables the connect button only
        // after XMPP authentication, allows paging and prepares the next page. APP_STATE is set
        // outside the posted block, so it can change before this UI work runs.
        runOnUiThread(() -> {
            getConversationView().getChatView().clearMessages();
            Message mCMessage = new Message.Builder()
                    .setCenterMessage(true)
                    .setMessageText(getString(R.string.connected))
                    .build();
            getConversationView().getChatView().send(mCMessage);

            if (CAppMetaData.IS_XMPP_CONNECTED) {
                getConnectButton().setEnabled(true);
            }

            getViewPager().setEvent(true);
            requestNewPage();
        });

        CAppMetaData.APP_STATE = "connected";

        CPremiumServiceConnect premiumServiceConnect = new CPremiumServiceConnect();
        premiumServiceConnect.getPremiumServiceAvailability();
    }

    @Override
    public void processUserDisconnected() {
        // Set before the UI block so that sendMessage sees the new state at once. Messages are not
        // cleared, which keeps the transcript visible, and the extra page lets the user swipe to a
        // new match.
        CAppMetaData.APP_STATE = "disconnected";

        runOnUiThread(() -> {
            Message mCMessage = new Message.Builder()
                    .setCenterMessage(true)
                    .setMessageText(getString(R.string.disconnected))
                    .build();
            getConversationView().getChatView().send(mCMessage);

            if (CAppMetaData.IS_XMPP_CONNECTED) {
                getConnectButton().setEnabled(true);
            }

            requestNewPage();
            getViewPager().setEvent(true);
        });
    }

    @Override
    public void processUserWaiting() {
        // Unlike the disconnect handler, this clears the chat before showing the waiting notice,
        // then refreshes the chat view's filter display.
        CAppMetaData.APP_STATE = "waiting";
        runOnUiThread(() -> {
            getConversationView().getChatView().clearMessages();
            Message mCMessage = new Message.Builder()
                    .setCenterMessage(true)
                    .setMessageText(getString(R.string.waiting))
                    .build();
            getConversationView().getChatView().send(mCMessage);
            requestChatViewFilter();
        });
    }

    @Override
    public void processUserAuthenticated() {
        // Setting IS_XMPP_CONNECTED here is what later lets the connected and disconnected
        // handlers enable the connect button. isBootApp then checks the server-side state for the
        // startup callbacks.
        CResultLog.Log("processUserAuthenticated");
        CAppMetaData.IS_XMPP_CONNECTED = true;
        CStartConnect startConnect = new CStartConnect(this);
        startConnect.isBootApp();
    }

    @Override
    public void processLocationRequest() {
        // The peer has asked for this user's location; the answer is sent through the accept or
        // decline buttons of showSendLocationDialog.
        runOnUiThread(() ->
                showSendLocationDialog(CMainActivity.this, getString(R.string.confirm_distance), getString(R.string.confirm_distance_desc)));
    }

    @Override
    public void processDeclinedLocationRequest() {
        // Shows that the peer refused the location request, then asks the server for premium
        // service availability again.
        runOnUiThread(() -> {
            //User declined your request
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(CMainActivity.this);
            alertDialog.setTitle(getString(R.string.confirm_declined));
            alertDialog.setMessage(getString(R.string.confirm_declined_desc));
            alertDialog.setPositiveButton(getString(R.string.ok), null);
            alertDialog.show();

            CPremiumServiceConnect premiumServiceConnect = new CPremiumServiceConnect();
            premiumServiceConnect.getPremiumServiceAvailability();
        });
    }

    @Override
    public void processLocationReceived(double latitude, double longitude) {
        runOnUiThread(() -> {
            // A zero latitude is ignored. Otherwise the distance from this user's stored
            // coordinates, set when this side accepted a location dialog, is shown with Java's
            // default double formatting between the two string resources.
            if (latitude != 0) {
                //Alert Dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(CMainActivity.this);

                double startLatitude = CLocationData.getInstance().getLat();
                double startLongitude = CLocationData.getInstance().getLon();
                double distance = CLocationUtils.getDistance(startLatitude, startLongitude, latitude, longitude);

                builder.setTitle(getString(R.string.confirm_distance_check))
                        .setMessage(getString(R.string.confirm_distance_check_stranger) + distance + getString(R.string.confirm_distance_check_km))
                        .setCancelable(false)
                        .setPositiveButton("OK", (dialog, id) -> dialog.cancel());
                AlertDialog alert = builder.create();
                alert.show();

                // The local point balance drops only when no premium time is left and points are
                // positive. Example: 50 points and a required cost of 10 leave 40. The server is
                // then told through confirmDistance with this user's own coordinates.
                if (!CPremiumFeaturesData.getInstance().isTimeAvailable() && CPremiumFeaturesData.getInstance().getPoints() > 0) {
                    CPremiumFeaturesData.getInstance().setPoints(CPremiumFeaturesData.getInstance().getPoints() - CPremiumFeaturesConfigData.getInstance().getConfirmDistanceConfig().getPointsRequired());
                }

                CPremiumServiceConnect premiumServiceConnect = new CPremiumServiceConnect();
                premiumServiceConnect.confirmDistance(startLatitude, startLongitude);
            }
        });
    }

    @Override
    public void AppAllOfferwallSDKCallback(int statusCode) {
        // Shows a toast for status codes -2, -1, -3 and 0; any other code does nothing.
        switch (statusCode) {
            case -2:
                Toast.makeText(this, "오퍼월 KEY를 확인해주세요.", Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(this, "잘못 된 유저아이디입니다.", Toast.LENGTH_SHORT).show();
                break;
            case -3:
                Toast.makeText(this, "고객님의 폰으로는 무료충전소를 이용하실 수 없습니다. 고객센터에 문의해주세요.", Toast.LENGTH_SHORT).show();
                break;
            case 0:
                Toast.makeText(this, "성공", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding and cancelling the timer stop further service callbacks and timer runs, which
        // would otherwise keep updating views of a destroyed activity.
        super.onDestroy();
        doUnbindService();
        if (m_pTimer != null) {
            m_pTimer.cancel();
        }
    }

    /* CLASS */

    private class CTimerTokenTask extends TimerTask {

        /**
         * Runs every second from onLoginSuccess's schedule. It uses the same remaining-seconds
         * formula as timeTokenBuySuccess, but updates the main labels only when the drawer
         * header's point view exists, which createNavigation sets before login.
         */
        @Override
        public void run() {
            runOnUiThread(() -> {
                long mTimeRemaining = ((CPremiumFeaturesData.getInstance().getStartTime()
                        + (CPremiumFeaturesData.getInstance().getTimeRemaining() * 1000L))
                        - System.currentTimeMillis()) / 1000L;


                long mPoint = CPremiumFeaturesData.getInstance().getPoints();

                if (m_pNavigationPointTextView != null) {
                    m_pNavigationPointTextView.setText(CResultNumber.getNumber((int) mPoint));

                    if (mTimeRemaining < 0) {
                        mTimeRemaining = 0;
                    }

                    getPointTextView().setText(CResultNumber.getNumber((int) mPoint));
                    getTimeTicketTextView().setText(String.format("%s : %s%s", getString(R.string.time_ticket), mTimeRemaining, getString(R.string.second)));
                }
            });
        }
    }

    @Override
    protected boolean isDoubleBackKey() {
        return true;
    }
}
