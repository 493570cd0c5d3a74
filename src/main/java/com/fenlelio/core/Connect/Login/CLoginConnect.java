/*
 * Registers the device's user with the chat service and stores the returned credentials. create
 * builds an instance holding a Context and a login listener. requestLogin gathers device, OS,
 * gender, IP and push token details and sends them asynchronously through a CRegisterHandler bound
 * to this instance. On success, onSuccessLogin saves the user token header, returned secret and
 * gender to preferences, adds the secret to the shared headers, starts the premium availability
 * and config requests, and then tells the listener.
 */
package com.fenlelio.core.Connect.Login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.daywalker.toolbox.Ulit.Device.CDeviceInfo;
import com.daywalker.toolbox.Ulit.Result.CResultLocalIP;
import com.daywalker.toolbox.Ulit.Result.CResultLog;
import com.fenlelio.core.Connect.PremiumService.CPremiumServiceConnect;
import com.fenlelio.core.Data.App.CAppMetaData;
import com.fenlelio.core.R;
import com.fenlelio.core.Service.CChatServiceProvider;
import com.fenlelio.core.Service.CHeaderUtil;
import com.fenlelio.core.Service.Handler.Login.CRegisterHandler;
import com.fenlelio.core.Service.IChatService;
import com.fenlelio.core.Service.Request.Login.CRegisterUserRequest;
import com.fenlelio.core.Service.Response.Login.CRegisterUserResponse;

public class CLoginConnect implements ILoginUserDelegate {

    private IChatService m_pChatService;
    private ILoginListener m_pLoginListener;
    private Context m_pContext;

    /**
     * Sets the Context and listener together; the Context must be non-null, since requestLogin and
     * onSuccessLogin both open preferences through it.
     */
    public static CLoginConnect create(Context context, ILoginListener loginListener) {
        CLoginConnect loginConnect = new CLoginConnect();

        loginConnect.setContext(context);
        loginConnect.setListener(loginListener);

        return loginConnect;
    }

    private Context getContext() {
        return m_pContext;
    }

    private ILoginListener getLoginListener() {
        return m_pLoginListener;
    }

    private IChatService getChatService() {
        if(m_pChatService == null) {
            m_pChatService = CChatServiceProvider.getInstance();
        }
        return m_pChatService;
    }

    private void setContext(Context pContext) {
        this.m_pContext = pContext;
    }

    private void setListener(ILoginListener pLoginListener) {
        this.m_pLoginListener = pLoginListener;
    }

    public void requestLogin(String gender) {
        CRegisterHandler registerHandler = new CRegisterHandler(this);

        CRegisterUserRequest registerUserRequest = new CRegisterUserRequest();

        SharedPreferences prefs = getContext().getSharedPreferences(getContext().getString(R.string.shared_pref), Context.MODE_PRIVATE);

        // Joins the device unique ID and the app ID with an underscore; for example "abc" and
        // "app1" give "abc_app1".
        registerUserRequest.setDeviceID(String.format("%s_%s",
                CDeviceInfo.getDeviceUniqueID(getContext()),
                CAppMetaData.getAppID()));

        registerUserRequest.setDevice(Build.MODEL);
        registerUserRequest.setOS(Build.VERSION.RELEASE);
        registerUserRequest.setGender(gender);
        registerUserRequest.setIpAddress(CResultLocalIP.getLocalIpAddress());
        // Reads "regId" from the preferences named by R.string.shared_pref, or "default" when
        // nothing has been stored there yet.
        registerUserRequest.setToken(prefs.getString("regId", "default"));

        CResultLog.Log("REQUEST : " + registerUserRequest);
        // Only header names are logged; the values carry credentials.
        CResultLog.Log("HEADERS : " + CHeaderUtil.getHeaders().keySet());

        getChatService().createUser(registerUserRequest, CHeaderUtil.getHeaders()).enqueue(registerHandler.getRegisterUserResponseCallback());
    }

    public void onSuccessLogin(CRegisterUserResponse registerUserResponse) {
        SharedPreferences userInfoPrefs = getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfoPrefs.edit();
        // Username takes whatever the USER_TOKEN header holds at the moment the response is
        // handled.
        editor.putString("Username", CHeaderUtil.getHeaders().get(CHeaderUtil.USER_TOKEN));
        editor.putString("Password", registerUserResponse.getSecret());
        editor.putString("Gender", registerUserResponse.getGender());
        editor.apply();

        // Later calls that send CHeaderUtil.getHeaders() carry this secret along with the token.
        CHeaderUtil.getHeaders().put(CHeaderUtil.USER_SECRET, registerUserResponse.getSecret());

        // No UI listener is set on this premium connect, so its results only update the shared
        // premium data objects.
        CPremiumServiceConnect premiumServiceConnect = new CPremiumServiceConnect();
        premiumServiceConnect.getPremiumServiceAvailability();
        premiumServiceConnect.getPremiumServiceConfig();

        if(getLoginListener() != null) {
            getLoginListener().onLoginSuccess();
        }
    }

    /**
     * Restricted and failed registrations leave stored data and the listener untouched.
     */
    public void onLoginRestricted() {

    }

    public void onLoginError() {

    }
}
