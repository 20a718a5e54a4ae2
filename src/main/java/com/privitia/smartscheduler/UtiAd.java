/*
 * The rewarded-ad state: an ad manager records that the user earned the reward when a rewarded
 * ad closes, and the screens read it through BaseActivity.isEarnedReward.
 */
package com.privitia.smartscheduler;

import android.content.Context;

import com.privitia.smartscheduler.models.AppSetting;

public class UtiAd {
    static final String EARNED_REWARD = "EARNED_REWARD";

    /** Runs once a requested ad has closed. */
    public interface AdRequestAction {
        void onCompleted();
    }

    public static boolean isEarnedReward(Context context) {
        return AppSetting.getInstant(context).getRunCode(EARNED_REWARD);
    }

    public static void setEarnedReward(Context context) {
        AppSetting.getInstant(context).setRunCode(EARNED_REWARD);
    }
}
