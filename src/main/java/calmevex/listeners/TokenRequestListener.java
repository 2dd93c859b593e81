/*
 * Continues a first login. A successful token response yields the token, which is stored under
 * "user_token" and then passed to the fragment's loginWithToken. An unsuccessful response, or a
 * null or empty token, takes the error path: the empty text is shown and the loading bar hidden.
 */
package calmevex.listeners;

import android.text.TextUtils;
import android.view.View;

import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.base.web.response.LYBaseResponse;
import com.jalbero.tasks.fragment.LYTaskFragment;

import calmevex.response.TokenResponse;

/** The device's token for a first login: it is saved, then the wall logs in with it. */
public class TokenRequestListener implements LYBaseRequest.RequestListener {

    public final LYTaskFragment fragment;

    public TokenRequestListener(LYTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(LYBaseResponse response) {
        // The cast assumes this listener only receives TokenResponse results. isSuccess is checked
        // first, so a failed response's data is never read.
        String token = response.isSuccess() ? ((TokenResponse) response).getData() : null;
        if (TextUtils.isEmpty(token)) {
            onError(null);
            return;
        }
        // Stored before the login starts, so the token is saved whatever that login returns.
        LYConfigUtils.setString(fragment.context, "user_token", token);
        fragment.loginWithToken(token);
    }

    @Override
    public void onError(Exception e) {
        fragment.emptyText.setVisibility(View.VISIBLE);
        fragment.loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onPretreatment(LYBaseResponse response) {

    }
}
