/*
 * Downloads the category list and then the circle list for one city, and stores them in
 * QApplication.savedValue. The city arrives as a serializable intent extra and is kept in a field
 * that both inner tasks read. Each task parses the same response twice: first as TaskState to read
 * its success flag, then as a typed TaskList. Any failure ends the chain with a toast, so circles
 * are never requested after a failed category call.
 */
package com.galdemex.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.logic.model.Category;
import com.galdemex.logic.model.Circle;
import com.galdemex.logic.model.CityInfo;
import com.galdemex.task.AbsHttpTaskHandler;
import com.galdemex.task.TaskList;
import com.galdemex.task.TaskResult;
import com.galdemex.task.TaskState;
import com.galdemex.task.TaskUrl;
import com.galdemex.util.FastJsonUtil;
import com.galdemex.util.HttpUtil;

import java.util.List;

/**
 * The IntentService reads the city from the intent and starts the two inner tasks, which run in a
 * fixed order: categories first, then circles.
 */
public class GetCategoryAndCircleService extends IntentService {
    private Context mContext;
    private CityInfo cityInfo;

    public GetCategoryAndCircleService() {
        super("GetCategoryAndCircleService");
        // Both inner tasks use this context when they show their failure toast.
        this.mContext = this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent must carry a CityInfo under the key "cityInfo", because GetCategoryTask calls
        // getId on it with no null check.
        cityInfo = (CityInfo)intent.getSerializableExtra("cityInfo");
        new GetCategoryTask().execute();
    }

    public final class GetCircleTask extends AsyncTask<CityInfo, Integer, TaskResult> {
        private CityInfo cityInfo;
        private TaskList<Circle> taskList;

        @Override
        protected TaskResult doInBackground(CityInfo... params) {
            TaskResult result = TaskResult.OK;
            // Only the first argument is read, and GetCategoryTask passes the outer city here.
            cityInfo = params[0];
            String url = TaskUrl.getCircleListUrl(cityInfo.getId());
            try {
                String httpResponse = HttpUtil.httpGet(url);
                TaskState httpResult = FastJsonUtil.fromJson(httpResponse, TaskState.class);
                if (httpResult.isSuccess()) {
                    // The anonymous TypeReference keeps the generic type, so fastjson fills the
                    // list with Circle objects rather than plain maps.
                    taskList = FastJsonUtil.fromJson(httpResponse, new TypeReference<TaskList<Circle>>() {});
                    List<Circle> circleList = taskList.getData();

                    // 设置公共变量
                    QApplication.savedValue.setCircleList(circleList);
                    // This code stores the city only together with a successful circle list.
                    QApplication.savedValue.setCityInfo(cityInfo);
                } else {
                    result = TaskResult.API_ERROR;
                }
            } catch (AbsHttpTaskHandler.HttpHandlerException e) {
                // A transport failure is kept apart from a reply whose success flag is false,
                // though onPostExecute treats both alike.
                result = TaskResult.HTTPERROR;
            }
            return result;
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            super.onPostExecute(result);
            if (!result.equals(TaskResult.OK)) {
                Toast.makeText(mContext, R.string.ServerResponseException, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final class GetCategoryTask extends AsyncTask<Void, Integer, TaskResult> {

        private TaskList<Category> categoryList;

        public GetCategoryTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected TaskResult doInBackground(Void... params) {
            TaskResult result = TaskResult.OK;
            // Reads the outer field set in onHandleIntent, because this task takes no arguments.
            String url = TaskUrl.getCategoryListUrl(cityInfo.getId());
            try {
                String httpResponse = HttpUtil.httpGet(url);
                TaskState httpResult = FastJsonUtil.fromJson(httpResponse, TaskState.class);
                if (httpResult.isSuccess()) {
                    categoryList = FastJsonUtil.fromJson(httpResponse, new TypeReference<TaskList<Category>>() {});
                    // Categories are saved before the circle task starts, so they remain stored
                    // even if the circle call later fails.
                    QApplication.savedValue.setCategoryList(categoryList.getData());
                } else {
                    result = TaskResult.API_ERROR;
                }
            } catch (AbsHttpTaskHandler.HttpHandlerException e) {
                result = TaskResult.HTTPERROR;
            }
            return result;
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            super.onPostExecute(result);
            // Only an OK result starts the circle request for the same city; API_ERROR and
            // HTTPERROR show the toast instead.
            if (result.equals(TaskResult.OK)) {
                new GetCircleTask().execute(cityInfo);
            } else {
                Toast.makeText(mContext, R.string.ServerResponseException, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
