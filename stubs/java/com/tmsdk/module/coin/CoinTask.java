// Stand-in for the tmsdk coin SDK's CoinTask.
package com.tmsdk.module.coin;

public class CoinTask {
    public int task_status = 1;
}
