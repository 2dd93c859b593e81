// Stand-in for the dalriria (shanhu) platform's reward video ad: the same video ad as DalririaAd, loaded by
// DalriRiaAdLoadTask and held as rewardVideoAd.
package melralio.dalriria;

import android.app.Activity;

public class DalriRiaAd extends DalririaAd {
    public DalririaAd rewardVideoAd = this;

    public DalriRiaAd(Activity activity, String appKey, String channelId, String codeId, DalriRiaAdListener listener) {
        super(activity, codeId, listener);
    }

    public interface DalriRiaAdListener extends Listener {
    }
}
