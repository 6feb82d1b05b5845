/* Stand-in for the Play Billing library's BillingClientStateListener (served only as an AAR). */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
