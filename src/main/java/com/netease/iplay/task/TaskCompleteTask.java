/*
 * Reports a credit task as completed to the server and shows the credit earned. The day's task
 * list, including ids already done, is cached under a key built from today's date. completeTask
 * fetches that list if it is absent, skips tasks already done and calls the completion endpoint. A
 * non-null result triggers a broadcast and a credit toast on the main thread; each skip or failure
 * returns null and shows nothing.
 */
package com.netease.iplay.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.constants.Tasks;
import com.netease.iplay.entity.CreditEntity;
import com.netease.iplay.entity.TaskEntity;
import com.netease.iplay.leaf.lib.util.CacheUtil;
import com.netease.iplay.leaf.lib.util.JsonUtil;

import org.json.JSONObject;

public class TaskCompleteTask extends AsyncTask<Void, Void, ApiResult> {
    private Context context;
    private Tasks task;

    public TaskCompleteTask(Context context, Tasks task) {
        this.context = context;
        this.task = task;
    }

    @Override
    protected ApiResult doInBackground(Void... params) {
        return completeTask(params);
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        onTaskCompleted(result);
    }

    protected ApiResult completeTask(Void... params) {
        if (task == null) return null;
        if (!AppSettings.isLoggedIn()) return null;

        int taskId = task.getId();
        // One cache entry exists per day, so on a new day the key differs and the task list is
        // fetched again.
        String cacheKey = "TASK_ENTITY_" + AppSettings.getTodayDate();
        TaskEntity entity = (TaskEntity) CacheUtil.get2(cacheKey);
        if (entity == null) {
            ApiResult ret = Requests.credit_task.executeGet();
            switch (ret.code) {
                case 0:
                    // info: Json
                    entity = JsonUtil.toBean((JSONObject) ret.info, TaskEntity.class);
                    CacheUtil.put2(cacheKey, entity);
                    break;
                default:
                    // 错误
                    return null;
            }
        }

        if (entity.getDone_task_ids().contains(taskId)) {
            return null;    // 已经完成过了
        }


        ApiResult ret = Requests.user_complete_credit_task.executeGet(new Object[] {"task_id",
                Integer.valueOf(taskId)});
        switch (ret.code) {
            case 0:
                // info: NumberCredit
                CreditEntity creditEntity = (CreditEntity) JsonUtil.toBean(ret.info, CreditEntity.class);
                // Stores the credit earned on the task object that onTaskCompleted later passes to
                // the toast, and adds the id to the done list of the entity obtained above.
                task.setAct(creditEntity.getCredit());
                entity.getDone_task_ids().add(taskId);
                return ApiResult.success(null);
        }

        // Any non-zero code from the completion request yields null, so no broadcast or toast
        // follows.
        return null;
    }

    protected void onTaskCompleted(ApiResult result) {
        if (result == null) return;

        context.sendBroadcast(new Intent("com.netease.iplay.EVENT_CREDIT_TASK_CHANGE"));

        Toaster.showCreditToast(context, task);
    }

    /**
     * Returns false when nothing is cached for today, even if the task was done on the server.
     */
    public static boolean isTaskDone(int taskId) {
        TaskEntity entity = loadTaskEntity();
        return entity != null && entity.getDone_task_ids().contains(taskId);
    }

    private static TaskEntity loadTaskEntity() {
        return (TaskEntity) CacheUtil.get2("TASK_ENTITY_" + AppSettings.getTodayDate());
    }

    public void start() {
        // Only the cached list for today is checked; when nothing is cached, the task runs and
        // completeTask fetches the list itself.
        if (!isTaskDone(task.getId())) {
            super.execute();
        }
    }
}
