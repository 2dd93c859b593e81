/*
 * Runs on a worker thread and fetches coin tasks for the owner's position, then its simple ad
 * config. It reports to the owner's handler with what 1 (task list), what 0 or what -1. It also
 * stores the coin manager on the owner, and TaskSubmitter later uses that manager, so this must
 * run before any submit.
 */
package melralio.dalriria;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.tmsdk.module.coin.AdConfig;
import com.tmsdk.module.coin.AdConfigManager;
import com.tmsdk.module.coin.AdRequestData;
import com.tmsdk.module.coin.Coin;
import com.tmsdk.module.coin.CoinManager;
import com.tmsdk.module.coin.CoinRequestInfo;
import com.tmsdk.module.coin.CoinTaskType;
import com.tmsdk.module.coin.ManagerCreator;

import java.util.ArrayList;

public class TaskFetcher implements Runnable {
    public final CpdAdLoader owner;

    public TaskFetcher(CpdAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.coinManager = ManagerCreator.getManager(CoinManager.class);
        CoinRequestInfo requestInfo = new CoinRequestInfo();
        requestInfo.accountId = owner.accountId;
        requestInfo.loginKey = owner.loginKey;
        ArrayList<CoinTaskType> coinTaskTypes = new ArrayList<>();
        Coin coin = new Coin();
        //拉取任务列表
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(owner.positionId);
        // GetTasks fills coin and coinTaskTypes as out-parameters. A return value of 0 is treated
        // as success.
        int requestResult = owner.coinManager.GetTasks(requestInfo, ids, coin, coinTaskTypes);
        if(requestResult == 0){
            Bundle bundle = new Bundle();
            bundle.putInt("AD_NUM", 10);
            bundle.putString("AD_CHANNEL_NO", "clean");
            AdConfig adConfig = new AdConfig(owner.positionId, bundle);
            AdRequestData requestData = AdConfigManager.getSimplePositionAdConfig(AdConfigManager.checkParam(adConfig, 5000));
            if (requestData != null && coinTaskTypes.size()>0) {
                // Only the first task type's tasks are handed on. An empty type list takes the
                // else branch.
                CoinTaskType taskType = coinTaskTypes.get(0);
                // The download that follows on the handler uses this replaced id.
                owner.positionId = requestData.positionId;//刷新广告位id
                // Removes any pending what 0 message so a queued timeout cannot fire after a real
                // result. Each branch removes it before posting its own message.
                owner.handler.removeMessages(0);
                Message message = new Message();
                message.what = 1;
                message.obj = taskType.coinTasks;
                owner.handler.sendMessage(message);
            } else {
                Log.d(owner.logTag, "未拉取到任务2");
                owner.handler.removeMessages(0);
                // A config or task-type miss is reported through what 0, so the listener sees the
                // same timeout text as a real timeout.
                owner.handler.sendEmptyMessage(0);
            }
        }else{
            Log.d(owner.logTag, "未拉取到任务");
            owner.handler.removeMessages(0);
            Message message = new Message();
            message.what = -1;
            message.obj = "未拉取到任务";
            owner.handler.sendMessage(message);
        }
    }
}
