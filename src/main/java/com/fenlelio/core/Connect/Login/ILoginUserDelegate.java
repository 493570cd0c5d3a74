/*
 * How a register handler reports success with the response, restriction, or error.
 */
package com.fenlelio.core.Connect.Login;

import com.fenlelio.core.Service.Response.Login.CRegisterUserResponse;

public interface ILoginUserDelegate {
    public void onSuccessLogin(CRegisterUserResponse registerUserResponse);
    public void onLoginRestricted();
    public void onLoginError();
}
