// Stand-in for the dalriria (shanhu) platform's banner request: answers at once with message 1.
package melralio.dalriria;

public class DalriRiaBannerRequest implements Runnable {
    final DalriRiaBannerLoader loader;

    public DalriRiaBannerRequest(DalriRiaBannerLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.handler.sendEmptyMessage(1);
    }
}
