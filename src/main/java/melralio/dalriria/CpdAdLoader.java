/*
 * Holds the state of one CPD ad load: account credentials, the position id, the coin manager, the
 * ad-to-task map and a cancelled flag. TaskFetcher and the CpdAdInfoListener callbacks read and
 * write this state. The handler, bound to the thread that built the loader, takes TaskFetcher's
 * results in order: what 1 with a task list starts the ad download, what 0 reports a timeout and
 * what -1 carries an error text.
 */
package melralio.dalriria;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalriria.model.DalriRiaCpdInfo;
import com.tencent.ep.shanhuad.adpublic.adbuilder.ADDownLoad;
import com.tencent.ep.shanhuad.adpublic.models.AdID;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tmsdk.module.coin.CoinManager;
import com.tmsdk.module.coin.CoinTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CpdAdLoader {
    public String logTag = "DalriRiaCpdAd";
    public CpdAdListener listener;
    public Context context;
    public int positionId;
    public ADDownLoad downloader;
    public CoinManager coinManager;
    /**
     * Filled by CpdAdInfoListener and cleared at each download start, so one load's pairings never
     * carry into the next.
     */
    public Map<AdMetaInfo, CoinTask> adMetaToTask = new HashMap<>();
    public String accountId;
    public String loginKey;
    /**
     * Once set, any later failure messages and task results are ignored, so the listener gets at
     * most one failure.
     */
    public boolean cancelled;

    public Handler handler = new Handler(){
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://获取到任务
                    List<CoinTask> tasks = (List<CoinTask>) msg.obj;
                    // Tasks that arrive after a timeout or an error are dropped instead of
                    // starting a download.
                    if(!cancelled) {
                        Log.d(logTag, "拉取到"+tasks.size()+"个任务");
                        //下载广告
                        adMetaToTask.clear();
                        List<AdID> adIds = new ArrayList<>();
                        // Uses positionId as it stands now, which TaskFetcher may have replaced
                        // with the id from the ad config.
                        adIds.add(new AdID(positionId, null, 968, 300));
                        downloader = new ADDownLoad();
                        downloader.load(context, new CpdAdInfoListener(CpdAdLoader.this, tasks), adIds);
                    }
                    break;
                case 0://超时
                    if(!cancelled){
                        cancelled = true;
                        listener.onNoAD(500, "获取广告位超时");
                    }
                    break;
                case -1:
                    if(!cancelled){
                        cancelled = true;
                        listener.onNoAD(500, (String)msg.obj);
                    }
                    break;
            }
        }
    };

    public CpdAdLoader(Context context, String accountId, String loginKey, String positionId, CpdAdListener listener){
        this.context = context;
        // positionId must be a decimal integer string, otherwise the constructor throws
        // NumberFormatException.
        this.positionId = Integer.parseInt(positionId);
        this.accountId = accountId;
        this.loginKey = loginKey;
        this.listener = listener;
    }

    public interface CpdAdListener {

        void onNoAD(int errorCode, String msg);

        void onADLoaded(List<DalriRiaCpdInfo> ads);

        /**
         * 广告展示回调
         */
        void onADShow();

        /**
         * 广告点击回调
         */
        void onADClicked();

        void onGDTEventStatusChanged(int status);

    }

}
