/*
 * Callbacks that a distance-confirmation caller implements: one receives the parsed response, the
 * other signals failure.
 */
package com.fenlelio.core.Service.Handler.Confirm;

import com.fenlelio.core.Service.Response.Shop.CConfirmDistanceResponse;

public interface IConfirmDistanceListener {

    public void confirmDistanceSuccess(CConfirmDistanceResponse response);
    public void confirmDistanceFailure();
}
