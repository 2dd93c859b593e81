// Stand-in base for the dalriria (shanhu) platform's ad loaders: on the handler, message 0 is the load timeout and
// message 1 (sent by a DalririaLoadStep) the answer.
package melralio.dalriria;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class DalririaLoad {
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                onTimeout();
            } else {
                removeMessages(0);
                onLoaded();
            }
        }
    };

    abstract void onTimeout();

    abstract void onLoaded();
}
