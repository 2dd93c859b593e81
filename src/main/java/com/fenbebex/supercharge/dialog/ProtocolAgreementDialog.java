/*
 * Consent prompt built from a string resource in which {APP} is replaced by the app name. Links
 * are matched on the bare hrefs "privacy" and "protocol", and each opens the matching full-text
 * dialog on top of this one. Confirm only dismisses and cancel finishes the owning activity;
 * SplashActivity sets its own confirm handler after construction to record consent.
 */
package com.fenbebex.supercharge.dialog;

import android.app.Activity;
import android.view.View;

import com.fenbebex.supercharge.R;

public class ProtocolAgreementDialog extends TipsDialog{

    public ProtocolAgreementDialog(final Activity activity){
        super(activity);

        String content = getContext().getString(R.string.protocol_privacy_agreement);
        content = content.replace("{APP}", getContext().getString(R.string.app_name));

        setHtmlText(content,  new OnUrlClickListener() {
            @Override
            public void onClick(String url) {
                // Any other href is ignored, so the resource's link targets must be exactly these
                // two words.
                if("privacy".equals(url)){
                    PrivacyDialog dlg=new PrivacyDialog(activity);
                    dlg.show();
                } else if("protocol".equals(url)){
                    ProtocolDialog dlg=new ProtocolDialog(activity);
                    dlg.show();
                }
            }
        });

        setTitle("温馨提示");
        setConfirmCaption("同意");
        setCancelCaption("不同意");
        setShowTips(false);

        setOnConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setOnCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

    }
}
