// Stand-in for the tmsdk coin SDK's CoinTaskType: the tasks of one type.
package com.tmsdk.module.coin;

import java.util.ArrayList;

public class CoinTaskType {
    public ArrayList<CoinTask> coinTasks = new ArrayList<>();
}
