/*
 * Submits the single coin task paired with one CPD ad info on a worker thread. It logs the result
 * code, the total coin count and each returned order id with its coin amount. Nothing is reported
 * to the loader's listener.
 */
package melralio.dalriria;

import android.util.Log;

import com.dalriria.model.DalriRiaCpdInfo;
import com.tmsdk.module.coin.Coin;
import com.tmsdk.module.coin.CoinRequestInfo;
import com.tmsdk.module.coin.CoinTask;
import com.tmsdk.module.coin.SubmitResultItem;

import java.util.ArrayList;

public class TaskSubmitter implements Runnable {
    public final CpdAdLoader owner;
    public final DalriRiaCpdInfo info;

    public TaskSubmitter(CpdAdLoader owner, DalriRiaCpdInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void run() {
        CoinRequestInfo requestInfo = new CoinRequestInfo();
        requestInfo.accountId = owner.accountId;
        requestInfo.loginKey = owner.loginKey;
        ArrayList<CoinTask> tasks = new ArrayList<>();
        tasks.add(info.coinTask);
        ArrayList<SubmitResultItem> submitResultItems = new ArrayList<>();
        Coin coin = new Coin();
        // owner.coinManager is set only by TaskFetcher, so TaskFetcher must have run first. The
        // result code is only logged.
        int result = owner.coinManager.SubmitBatchTask(requestInfo, tasks, coin, submitResultItems);
        Log.d(owner.logTag, "提交任务： "+result+"|总积分="+coin.totalCoin);
        if(submitResultItems.size()>0) {
            for (SubmitResultItem submitResult : submitResultItems) {
                Log.d(owner.logTag, submitResult.orderId + "_" + submitResult.coinNum);
            }
        }
    }
}
