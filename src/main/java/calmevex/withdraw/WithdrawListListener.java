/*
 * Turns the server's withdrawal amount list into the grid on the withdraw screen. On a successful
 * reply, onResponse filters the list by whether the user has withdrawn before, caps it at six
 * entries and marks which amounts need unlocking. It then selects the entry at
 * activity.selectedIndex, installs a new WithdrawalAmountAdapter in the grid and refreshes the
 * tips text. Failed replies and errors leave the screen unchanged.
 */
package calmevex.withdraw;

import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.base.web.response.LYBaseResponse;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.activity.LYWithdrawalsActivity;
import com.jalbero.tasks.model.LYAmountInfo;

import java.util.ArrayList;
import java.util.List;

import calmevex.response.AmountListResponse;

/**
 * 提现列表监听器
 */
public class WithdrawListListener implements LYBaseRequest.RequestListener {
    public final LYWithdrawalsActivity activity;

    public WithdrawListListener(LYWithdrawalsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPretreatment(LYBaseResponse result) {
    }

    @Override
    public void onResponse(LYBaseResponse result) {
        if (!result.isSuccess()) {
            return;
        }

        // The cast requires the request to produce an AmountListResponse.
        List<LYAmountInfo> listData = ((AmountListResponse) result).getListData();
        // isWithdrawals decides which amounts are hidden or locked below. activity.selectedIndex
        // must then be below the processed list's size, which is at most six.
        boolean isWithdrawals = LYTaskManager.instance.getUserInfo().isWithdrawals;

        // 过滤和处理现金列表
        List<LYAmountInfo> processedList = processCashList(listData, isWithdrawals);

        // 设置当前选中项
        processedList.get(activity.selectedIndex).selected = true;

        // 创建适配器并设置
        activity.amountAdapter = new LYWithdrawalsActivity.WithdrawalAmountAdapter(activity.activity, processedList);
        // A new adapter is created on every successful reply, replacing whatever the grid showed
        // before.
        activity.amountGrid.setAdapter(activity.amountAdapter);

        activity.updateTipsText();
    }

    @Override
    public void onError(Exception result) {
    }

    /**
     * 处理现金列表
     */
    private List<LYAmountInfo> processCashList(List<LYAmountInfo> listData, boolean isWithdrawals) {
        // Entries are the response's own objects, so needUnLock is set on them directly.
        List<LYAmountInfo> processedList = new ArrayList<>();

        for (int i = 0; i < listData.size(); i++) {
            LYAmountInfo amountInfo = listData.get(i);

            // 跳过新手金额（如果已提现过）
            if (isWithdrawals && amountInfo.isNew) {
                continue;
            }

            // 标记需要解锁的金额
            if (!isWithdrawals && (amountInfo.isNew || amountInfo.signDay == 1)) {
                // Before any withdrawal, both new-user and sign-day-1 amounts are locked. After
                // one, only sign-day-1 amounts are locked, and only while withdrawals_count is
                // above 0. For example, isWithdrawals true with withdrawals_count 0 leaves
                // sign-day-1 amounts unlocked.
                amountInfo.needUnLock = true;
            } else if (amountInfo.signDay == 1 && LYTaskManager.instance.getUserInfo().withdrawals_count > 0) {
                amountInfo.needUnLock = true;
            }

            processedList.add(amountInfo);

            // 限制最多6个金额
            if (processedList.size() == 6) {
                // The cap counts kept entries, so skipped new-user amounts use no slot.
                break;
            }
        }
        return processedList;
    }
}
