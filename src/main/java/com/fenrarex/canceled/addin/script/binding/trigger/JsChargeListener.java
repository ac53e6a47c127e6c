/*
 * Forwards one charge result to its script function through EventHost.tryCall, so a failing or
 * missing function is printed and never thrown into the charge SDK's caller. productId reaches the
 * script as a number, and attach arrives as the object it was given.
 */
package com.fenrarex.canceled.addin.script.binding.trigger;

import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.sdk.charge.ChargeCallback;

/**
 * Hands a charge's result to a script function: (status, orderId, productId, attach); status 0
 * is paid, anything else unpaid.
 */
public class JsChargeListener implements ChargeCallback {
    private EventHost jsRuntime;
    private String jsFunction;

    public JsChargeListener(EventHost jsRuntime, String jsFunction) {
        this.jsRuntime = jsRuntime;
        this.jsFunction = jsFunction;
    }

    @Override
    public void onChargeResult(int status, String orderId, int productId, Object attach) {
        EventHost.tryCall(jsRuntime, jsFunction, status, orderId, productId, attach);
    }
}
