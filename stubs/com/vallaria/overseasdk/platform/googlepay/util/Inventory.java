// Stand-in for a Google Play inventory: the purchases the account owns.
package com.vallaria.overseasdk.platform.googlepay.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    /**
     * No SKU details here, unlike Play's inventory.
     */
    private final List<Purchase> mPurchases;

    Inventory(List<Purchase> purchases) {
        mPurchases = new ArrayList<Purchase>(purchases);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases);
    }
}
