// Stand-in for the dalriria (shanhu) platform's native load: answers at once.
package melralio.dalriria;

public class DalririaLoadTask extends DalririaLoadStep {
    public DalririaLoadTask(DalririaAdLoader load) {
        super(load);
    }
}
