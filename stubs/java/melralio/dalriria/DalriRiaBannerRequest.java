// Stand-in for the dalriria (shanhu) platform's banner load: answers at once.
package melralio.dalriria;

public class DalriRiaBannerRequest extends DalririaLoadStep {
    public DalriRiaBannerRequest(DalriRiaBannerLoader load) {
        super(load);
    }
}
