/*
 * Shows the privacy agreement in a ScrollDialog, using the resource text with the app name put in.
 * Confirm only closes the dialog; cancel finishes the activity that opened it.
 */
package com.fenbebex.supercharge.dialog;

import android.app.Activity;
import android.view.View;

import com.fenbebex.supercharge.R;

public class ProtocolAgreementScrollDialog extends ScrollDialog {

    public ProtocolAgreementScrollDialog(final Activity activity, String content) {
        // The content argument is passed to super but then replaced by the resource text.
        // setContent runs before the dialog is shown, so onCreate displays the replacement.
        super(activity, content);

        content = activity.getString(R.string.protocol_privacy_agreement);
        // Every {APP} is replaced; for example, "Welcome to {APP}" with app_name "X" becomes
        // "Welcome to X".
        content = content.replace("{APP}", activity.getString(R.string.app_name));
        setContent(content);

        setOnConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Declining closes the host activity.
        setOnCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity is finished without dismissing the dialog here first.
                activity.finish();
            }
        });

    }
}
