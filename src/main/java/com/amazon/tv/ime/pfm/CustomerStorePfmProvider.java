/*
 * Supplies the PFM from the signed-in account's stored attributes. fetchPfm reads the current
 * account and either stores "NULL_PFM" at once or starts an attribute lookup whose callback fills
 * pfm later. getPfm just returns the last stored value, so fetchPfm has to run first.
 */
package com.amazon.tv.ime.pfm;

import android.util.Log;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.tv.ime.util.Utils;

import org.apache.commons.lang3.StringUtils;

/**
 * {@link PfmProvider} used to retrieve the PFM from MAP
 */
public final class CustomerStorePfmProvider implements PfmProvider {

    public static final String TAG = Utils.getSafeTag(CustomerStorePfmProvider.class.getSimpleName());

    /**
     * Both managers must be assigned before fetchPfm is called; they are not created here.
     */
    public MAPAccountManager mapAccountManager;
    public CustomerAttributeStore customerAttributeStore;

    /**
     * Stays null until the first fetch stores something.
     */
    public String pfm;

    /**
     * Triggers the fetch of {@link PfmProvider#getPfm()} value from Map.
     */
    public void fetchPfm() {
        Log.i(TAG, "Creating call back");
        String account = mapAccountManager.getAccount();

        // isEmpty treats both null and "" as no account.
        if (StringUtils.isEmpty(account)) {
            Log.i(TAG, "Account null");
            this.pfm = "NULL_PFM";
        } else {
            CustomerStoreGetAttributeCallback customerStoreGetAttributeCallback = new CustomerStoreGetAttributeCallback();
            customerStoreGetAttributeCallback.customerStorePfmProvider = this;
            // Returns before the value arrives; the callback writes it into pfm.
            customerAttributeStore.getAttribute(account, "PFM", customerStoreGetAttributeCallback);
        }
    }

    @Override
    public String getPfm() {
        return this.pfm;
    }

}
