/*
 * A single-button TipsDialog that shows the privacy HTML document read through
 * GlobalData.readDocument. A link in it becomes an ACTION_VIEW Intent for its URL, started from
 * the given activity. The confirm button only dismisses the dialog.
 */
package com.fenbebex.supercharge.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenbebex.supercharge.utils.GlobalData;

public class PrivacyDialog extends TipsDialog {

    public PrivacyDialog(final Activity activity) {
        super(activity);

        String content = GlobalData.readDocument(activity, "privacy.html");
        setHtmlText(content, new OnUrlClickListener() {
            @Override
            public void onClick(String url) {
                // The href is parsed exactly as written in the document.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });

        setTitle("隐私政策");
        setConfirmCaption("确定" );
        setShowCancel(false);
        setShowTips(false);
        setOnConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
