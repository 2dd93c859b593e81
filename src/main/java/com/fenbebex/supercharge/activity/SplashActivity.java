/*
 * Shows a consent dialog on first launch, then starts MainActivity. Once GlobalData records
 * privacy as accepted, the dialog is skipped. Before launching, a background thread asks a remote
 * endpoint whether the task page should be shown and stores the answer in GlobalData.showTask.
 * MainActivity reads that flag during its own setup, so the check completes before the Intent is
 * sent.
 */
package com.fenbebex.supercharge.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenbebex.supercharge.R;
import com.fenbebex.supercharge.dialog.ProtocolAgreementDialog;
import com.fenbebex.supercharge.utils.GlobalData;
import com.fenbebex.supercharge.utils.HttpUtil;
import com.fenbebex.utils.BarUtils;

public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.transparentStatusBar(this);
        setContentView(R.layout.activity_splash);

        showProtocolAgreement();
    }

    private void showProtocolAgreement(){
        if(GlobalData.getInstance().getPrivacy()){
            gotoMainActivity();
        } else {
            ProtocolAgreementDialog dialog = new ProtocolAgreementDialog(this);
            // Only the confirm button records consent. The dialog's own cancel handler finishes
            // this activity instead.
            dialog.setOnConfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalData.getInstance().setPrivacy(true);
                    dialog.dismiss();
                    gotoMainActivity();
                }
            });

            dialog.show();
        }
    }

    private void checkShowTask() {
        HttpUtil http = HttpUtil.get("http://203.0.113.10:8090/api/supercharge/showtask/");
        if (http != null) {
            String response = http.getResponseString();
            // This is a plain substring test on the raw response. A null response, a failed
            // request or any other answer leaves showTask at its current value; it is never set to
            // false here.
            if(response != null && response.contains("\"showtask\":1")) {
                GlobalData.getInstance().showTask = true;
            }
        }
    }
    private void gotoMainActivity() {

        // Runs off the main thread because checkShowTask makes a blocking network call. The
        // one-second pause comes after the call, so the splash lasts at least one second plus the
        // request time.
        new Thread(){
            @Override
            public void run() {
                checkShowTask();

                try {
                    Thread.sleep(1000);
                } catch(Exception e){

                }
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }.start();
    }
}
