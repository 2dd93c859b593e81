// Stand-in for the dalriria (shanhu) platform's splash load: answers at once.
package melralio.dalriria;

public class DalririaSplashLoadTask extends DalririaLoadStep {
    public DalririaSplashLoadTask(DalririaSplashAd load) {
        super(load);
    }
}
