// Stand-in for the dalriria (shanhu) platform's reward video load: answers at once.
package melralio.dalriria;

public class DalriRiaAdLoadTask extends DalririaLoadStep {
    public DalriRiaAdLoadTask(DalriRiaAd load) {
        super(load);
    }
}
