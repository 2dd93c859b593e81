// Stand-in base for the dalriria (shanhu) platform's load tasks: the load answers at once with message 1.
package melralio.dalriria;

class DalririaLoadStep implements Runnable {
    final DalririaLoad load;

    DalririaLoadStep(DalririaLoad load) {
        this.load = load;
    }

    @Override
    public void run() {
        load.handler.sendEmptyMessage(1);
    }
}
