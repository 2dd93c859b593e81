/*
 * Parses a task-list reply and, on code 200 with a non-empty list, rebuilds the three task
 * collections on the shared LYTaskManager instance from it.
 */
package calmevex.response;

import com.jalbero.base.utils.LYJson;
import com.jalbero.base.web.response.LYBaseResponse;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.model.LYTaskInfo;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskListResponse extends LYBaseResponse<LYTaskInfo> {

    @Override
    public void parseData(String response) {
        setResponse(response);
        try{
            JSONObject json = new JSONObject(response);
            setResultCode(json.optInt("code"));
            setMsg(json.optString("msg"));
            if(getResultCode() == HttpURLConnection.HTTP_OK){
                listData = LYJson.parseArray(json.getString("list"), LYTaskInfo[].class);
                // Clearing happens only inside this check, so an empty list, a non-200 code or a
                // parse failure leaves the manager's earlier tasks in place.
                if(listData != null && listData.size() > 0){

                    LYTaskManager.instance.dailyTasks.clear();
                    LYTaskManager.instance.taskList.clear();
                    LYTaskManager.instance.noviceTasks.clear();

                    // Split tasks: new ones (is_new == 1), type 200 into the list, the rest by task type
                    for(int i = 0; i < listData.size(); i++){
                        LYTaskInfo taskInfo = listData.get(i);
                        // Checked first, so a new task of the h5 type goes to noviceTasks, not
                        // taskList.
                        if(taskInfo.is_new == 1){
                            // Keyed by task_type, so when two new tasks share a type only the
                            // later one is kept; dailyTasks behaves the same way.
                            LYTaskManager.instance.noviceTasks.put(taskInfo.task_type, taskInfo);
                        }else if(taskInfo.task_type == LYTaskInfo.task_new_h5)
                        {
                            LYTaskManager.instance.taskList.add(taskInfo);
                        }
                        else{
                            LYTaskManager.instance.dailyTasks.put(taskInfo.task_type, taskInfo);
                        }

                    }
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

}
