// Stand-in for the dalriria (shanhu) platform's native ad: its view is a plain placeholder.
package melralio.entity;

import android.view.View;

public class DalririaAdItem {
    public View view;
}
