/* Stand-in for the Play Billing library's ConsumeResponseListener (served only as an AAR). */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
