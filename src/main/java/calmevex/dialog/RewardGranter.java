package calmevex.dialog;

import android.app.Activity;

/**
 * Grants a reward the H5 page added: shows the task-succeed dialog with it.
 */
public final class RewardGranter {

    public static void grantReward(Activity activity, int reward) {
        TaskSucceedDialog.showSucceed(activity, reward);
    }
}
