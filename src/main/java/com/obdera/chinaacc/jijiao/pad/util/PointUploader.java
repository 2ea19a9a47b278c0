/*
 * Sends stored study points to the server and deletes them once the server answers "1".
 * uploadPendingPoints reads the current user's pending rows and turns them into XML. It hands them
 * to upload with a PointUploadCallback carrying the id from getLastExamUploadId. upload returns
 * without calling the callback when the data is empty, the network is down or RequestLimiter
 * refuses the URL.
 */
package com.obdera.chinaacc.jijiao.pad.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.loader.LoadListener;
import com.obdera.chinaacc.jijiao.pad.loader.StringLoader;
import com.obdera.chinaacc.jijiao.pad.e.parser.RequestInfo;
import com.obdera.chinaacc.jijiao.pad.e.parser.ResponseParser;
import com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.request.RequestLimiter;
import com.obdera.lib.util.NetworkUtils;

/**
 * 采点信息上传工具
 */
public abstract class PointUploader {

    public static String TAG = "UploadUtil";

    public static void upload(final Context context, final String data, UrlBuilder.RequestType requestType, final UploadCallback callback) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // The URL serves only as the RequestLimiter key here; the loader is given the request type
        // and the data.
        final String url = buildRequestUrl(context, requestType);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        if (!RequestLimiter.canRequest(1, url)) {
            return;
        }
        final StringLoader loader = new StringLoader(requestType);
        loader.addListener(new LoadListener() {
            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "upload onError");
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onComplete() {
                String flag = loader.getData();
                // Any reply other than "1", including null, is reported to the callback as an
                // error "code=0".
                if ("1".equals(flag)) {
                    Log.d(TAG, "upload onSucess");
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    Log.d(TAG, "upload onError code=0");
                    if (callback != null) {
                        callback.onError(new Throwable("code=0"));
                    }
                }
            }
        });
        // The XML goes in as the request key, set after the listener is added and before reload
        // starts the request.
        loader.setConfig(new RequestInfo.Builder().setKey(data).build());
        loader.reload();
    }

    public static void uploadPendingPoints(Context context) {
        Cursor unLoadData = StudyDataDao.queryExamUploads(AppPreferences.getUserId());
        // An empty cursor sends nothing but is still closed below.
        if (unLoadData != null && unLoadData.getCount() > 0) {
            upload(context, ResponseParser.buildUserDataXml(unLoadData, context), UrlBuilder.RequestType.UPLOAD_POINT,
                    new PointUploadCallback(StudyDataDao.getLastExamUploadId(AppPreferences.getUserId())));
        }
        if (unLoadData != null) {
            unLoadData.close();
        }
    }

    public static String buildRequestUrl(Context context, UrlBuilder.RequestType type) {
        return new UrlBuilder(context).getBaseUrl(type);
    }

    /**
     * 返回采点地址
     */
    public static String getPointUrl() {
        // Uses the application context, so it can be called from the callback, where no Context is
        // passed.
        return PointUploader.buildRequestUrl(BaseApplication.context, UrlBuilder.RequestType.REQUEST_POINT);
    }

    public static class PointUploadCallback implements UploadCallback {
        // _id of the last point sent; points stored while the upload runs come after it
        private final int lastId;

        public PointUploadCallback(int lastId) {
            this.lastId = lastId;
        }

        /**
         * A failed upload leaves the rows stored, so the next uploadPendingPoints sends them
         * again.
         */
        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onSuccess() {
            // Deletes the stored points that were sent for the uid, then clears the limiter record
            // for the point URL.
            StudyDataDao.deleteExamUploads(AppPreferences.getUserId(), lastId);
            // 清楚本地缓存标记
            RequestLimiter.clearRecord(PointUploader.getPointUrl());
        }
    }

    public static interface UploadCallback {
        void onSuccess();

        void onError(Throwable e);
    }
}
