/*
 * A single-button TipsDialog that shows the user agreement HTML loaded through
 * GlobalData.readDocument. No link listener is passed, so no handler is set for links in the text,
 * and confirm only dismisses.
 */
package com.fenbebex.supercharge.dialog;

import android.app.Activity;
import android.view.View;

import com.fenbebex.supercharge.utils.GlobalData;

public class ProtocolDialog extends TipsDialog {
    public ProtocolDialog(final Activity activity) {
        super(activity);

        String content = GlobalData.readDocument(activity, "protocol.html");
        setHtmlText(content, null);

        setTitle("用户协议");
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
