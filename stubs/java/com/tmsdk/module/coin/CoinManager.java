// Stand-in for the tmsdk coin SDK's CoinManager: each fetch hands out a new open task per position, so a submitted
// task is followed by a new one; a submit succeeds (0).
package com.tmsdk.module.coin;

import java.util.ArrayList;

public class CoinManager {
    public int GetTasks(CoinRequestInfo info, ArrayList<Integer> positionIds, Coin coin, ArrayList<CoinTaskType> types) {
        CoinTaskType type = new CoinTaskType();
        type.coinTasks.add(new CoinTask());
        types.add(type);
        return 0;
    }

    public int SubmitBatchTask(CoinRequestInfo info, ArrayList<CoinTask> tasks, Coin coin, ArrayList<SubmitResultItem> results) {
        for (CoinTask task : tasks) task.task_status = 2;
        return 0;
    }
}
