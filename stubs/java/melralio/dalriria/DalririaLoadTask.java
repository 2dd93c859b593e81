// Stand-in for the dalriria (shanhu) platform's native load: answers at once with message 1.
package melralio.dalriria;

public class DalririaLoadTask implements Runnable {
    final DalririaAdLoader loader;

    public DalririaLoadTask(DalririaAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.handler.sendEmptyMessage(1);
    }
}
