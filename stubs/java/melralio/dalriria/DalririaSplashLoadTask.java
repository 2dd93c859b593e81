// Stand-in for the dalriria (shanhu) platform's splash load: answers at once with message 1.
package melralio.dalriria;

public class DalririaSplashLoadTask implements Runnable {
    final DalririaSplashAd ad;

    public DalririaSplashLoadTask(DalririaSplashAd ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        ad.handler.sendEmptyMessage(1);
    }
}
