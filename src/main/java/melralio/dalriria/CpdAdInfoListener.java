/*
 * Pairs a freshly downloaded batch of ads with the loader's coin tasks and forwards the download
 * callbacks to the loader's listener. Each task that is still open gets at most one ad. That ad
 * must have a package that is not installed and must not already be paired. Pairings are recorded
 * in the owner's adMetaToTask map so later tasks skip that ad.
 */
package melralio.dalriria;

import android.util.Log;

import com.jalbero.base.utils.LYPackageUtils;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.dalriria.model.DalriRiaCpdInfo;
import com.tencent.ep.shanhuad.adpublic.ADError;
import com.tencent.ep.shanhuad.adpublic.adbuilder.AdInfoListener;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tmsdk.module.coin.CoinTask;

import java.util.ArrayList;
import java.util.List;

public class CpdAdInfoListener implements AdInfoListener {

    public final CpdAdLoader owner;
    public final List<CoinTask> tasks;

    public CpdAdInfoListener(CpdAdLoader owner, List<CoinTask> tasks) {
        this.owner = owner;
        this.tasks = tasks;
    }

    @Override
    public void onAdError(ADError adError) {
        owner.listener.onNoAD(adError.code, adError.msg);
    }

    @Override
    public void onAdLoaded(List<AdMetaInfo> adMetaInfos) {
        Log.d(owner.logTag, "拉取到" + adMetaInfos.size() + "个广告");
        // Tasks A and B with status 1 and C with status 2, and ads X (installed), Y and Z, give
        // A–Y and B–Z, while C is skipped. onADLoaded is still called when no pair forms, with an
        // empty list.
        if (adMetaInfos.size() > 0) {
            List<DalriRiaCpdInfo> ads = new ArrayList<>();
            for (CoinTask task : tasks) {
                if (task.task_status == 1) {
                    for (AdMetaInfo ad : adMetaInfos) {
                        if (LYPackageUtils.isInstall(owner.context, ad.getPackageName()) || owner.adMetaToTask.containsKey(ad)) {
                            Log.d(owner.logTag, "广告：" + ad.title + "_已安装或已使用");
                        } else {
                            // The pairing is recorded before the break, so the next task's scan
                            // treats this ad as used.
                            owner.adMetaToTask.put(ad, task);
                            DalriRiaCpdInfo info = new DalriRiaCpdInfo();
                            info.uniqueKey = ad.uniqueKey;
                            // Each pair starts with status -1.
                            info.status = -1;
                            info.title = ad.title;
                            info.desc = ad.desc;
                            info.icon = ad.icon;
                            info.packageName = ad.getPackageName();
                            info.downloadUrl = ad.getDownLoadUrl();
                            info.adMetaInfo = ad;
                            info.coinTask = task;
                            ads.add(info);
                            break;
                        }
                    }
                } else {
                    Log.d(owner.logTag, "该任务已完成");
                }
            }
            owner.listener.onADLoaded(ads);
        } else {
            // 404 is reported only when the SDK returned zero ads, not when every ad was filtered
            // out.
            owner.listener.onNoAD(404, "未拉取到广告");
        }
    }

    @Override
    public void onAdShow(AdMetaInfo adMetaInfo) {
        owner.listener.onADShow();
    }

    @Override
    public void onAdClick(NativeUnifiedADData nativeUnifiedADData, AdMetaInfo adMetaInfo) {
        owner.listener.onADClicked();
    }

    @Override
    public void onGDTEventStatusChanged(int status) {
        owner.listener.onGDTEventStatusChanged(status);
    }
}
