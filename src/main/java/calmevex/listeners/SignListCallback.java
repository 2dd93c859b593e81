/*
 * Builds the sign-day list when the server returns it. Each LYSignDay is marked signed when its
 * day number is at or below the user's current signDay count. The list is then bound to the
 * fragment through a new SignDayAdapter. Errors are ignored, leaving whatever list was shown
 * before.
 */
package calmevex.listeners;

import com.jalbero.base.utils.LYDeviceUtils;
import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.base.web.response.LYBaseResponse;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.fragment.LYTaskFragment;
import com.jalbero.tasks.model.LYSignDay;

import java.util.List;

import calmevex.news.SignDayAdapter;
import calmevex.response.SignDayResponse;

public class SignListCallback implements LYBaseRequest.RequestListener {

    public final LYTaskFragment fragment;

    public SignListCallback(LYTaskFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onResponse(LYBaseResponse response) {
        SignDayResponse signDayResponse = (SignDayResponse) response;
        List<LYSignDay> listData = signDayResponse.getListData();
        int signDay = LYTaskManager.instance.getUserInfo().signDay;
        for (LYSignDay day : listData) {
            // For example, signDay 3 marks days 1 to 3 signed and day 4 onward unsigned.
            day.isSign = signDay >= day.day;
        }
        // The adapter takes fragment.activity, so nothing is bound once that activity has
        // finished.
        if (!LYDeviceUtils.isActivityFinished(fragment.activity)) {
            fragment.signDayAdapter = new SignDayAdapter(fragment.activity, listData);
            fragment.signDayList.setAdapter(fragment.signDayAdapter);
        }
    }

    @Override
    public void onPretreatment(LYBaseResponse response) {

    }

}
