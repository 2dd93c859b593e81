package calmevex.dialog;

import android.content.Context;

import com.jalbero.tasks.R;

/**
 * Explains what coins are worth and how they are withdrawn.
 */
public class CoinExplainDialog extends LoginTimesTipsDialog {

    public CoinExplainDialog(Context context) {
        super(context);
        contentText.setText(R.string.coin_explain);
    }
}
