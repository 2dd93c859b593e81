// Stand-in for the dalriria (shanhu) platform's reward video load: answers at once with message 1.
package melralio.dalriria;

public class DalriRiaAdLoadTask implements Runnable {
    final DalriRiaAd ad;

    public DalriRiaAdLoadTask(DalriRiaAd ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        ad.handler.sendEmptyMessage(1);
    }
}
