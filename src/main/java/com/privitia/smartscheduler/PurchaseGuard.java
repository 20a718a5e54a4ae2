/*
 * The purchase gate of paid features: SMS sending steps need a purchase (the stored purchase
 * record, AppSetting.getPurchase). Without one the user is told that the feature needs a premium
 * account.
 */
package com.privitia.smartscheduler;

import android.content.Context;

import com.privitia.smartscheduler.activities.BaseActivity;
import com.privitia.smartscheduler.managers.DialogManager;
import com.privitia.smartscheduler.models.AppSetting;

public class PurchaseGuard {

    public static boolean canUseSms(Context context, boolean showPrompt) {
        if (AppSetting.getInstant(context).getPurchase().IsPurchased)
            return true;
        if (showPrompt)
            promptPurchase(context);
        return false;
    }

    public static void promptPurchase(Context context) {
        DialogManager.showPremiumRequired((BaseActivity) context);
    }
}
