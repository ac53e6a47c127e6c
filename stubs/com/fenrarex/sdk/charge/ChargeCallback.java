// Stand-in for the host SDK's payment / rewarded-ad result callback: the Application calls it once
// with the outcome of charge(...) or watchIncentivized(...); status 0 = paid, anything else unpaid.
package com.fenrarex.sdk.charge;

public interface ChargeCallback {
    int PAID = 0;
    int UNPAID = 1;

    void onChargeResult(int status, String orderId, int productId, Object attach);
}
