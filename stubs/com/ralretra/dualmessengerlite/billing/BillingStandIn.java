// Stand-in for the app-store billing service (not part of this build): no purchase is ever made
// here, so the app always runs as the free version.
package com.ralretra.dualmessengerlite.billing;

public class BillingStandIn {
    static boolean purchased = false;

    public static boolean isPurchased() {
        return purchased;
    }
}
