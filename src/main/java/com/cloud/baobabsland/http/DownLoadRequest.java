/*
 * Builds a download with chained setters, then netRequestPosExecute hands download to a background
 * thread; the two map arguments are not read. download checks the URL, opens an HttpURLConnection
 * with the base class's timeouts, accepts only a 2xx status and streams the body to a new file.
 * Unless fetching, it also keeps the bytes in memory for the listener. Each failure, including a
 * thrown exception, goes through fail, which reports an ErrorCode only when a listener is set.
 */
package com.cloud.baobabsland.http;

import android.text.TextUtils;

import com.cloud.baobabsland.config.utils.ExecutorUtils;
import com.cloud.baobabsland.constant.ErrorCode;
import com.cloud.baobabsland.http.listener.DrawableResponseListener;
import com.cloud.baobabsland.utils.CommonLogUtil;
import com.cloud.baobabsland.utils.FileUtil;
import com.transsion.core.CoreUtil;
import com.transsion.core.pool.TranssionPoolManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads a URL into a file under the cache dir's "union_download" folder and reports
 * onServerRequestSuccess(status, status, bytes, path). A fetch (setFetch(true)) only writes the
 * file and hands no bytes. Runs on the shared pool with setUsePool(true), else on the IO executor.
 */
public class DownLoadRequest extends RequestBase<DrawableResponseListener> {
    /**
     * Left empty, download reports code -1 at once and opens no connection.
     */
    private String mUrl = "";
    private boolean mFetch = false;
    private boolean mUsePool = false;

    public DownLoadRequest setListener(DrawableResponseListener listener) {
        this.mListener = listener;
        return this;
    }

    public DownLoadRequest setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    public DownLoadRequest setFetch(boolean fetch) {
        this.mFetch = fetch;
        return this;
    }

    public DownLoadRequest setUsePool(boolean usePool) {
        this.mUsePool = usePool;
        return this;
    }

    @Override
    public void netRequestPosExecute(Map<String, String> map, Map<String, String> headerMap) {
        if (mUsePool) {
            TranssionPoolManager.getInstance().addTask(this::download);
        } else {
            ExecutorUtils.ioExecutor.getValue().execute(this::download);
        }
    }

    private void download() {
        if (TextUtils.isEmpty(mUrl)) {
            fail(new ErrorCode(-1, "download url is empty"));
            return;
        }
        File dir = new File(CoreUtil.getContext().getCacheDir(), "union_download");
        // The nanoTime prefix keeps two downloads of the same file name apart, e.g.
        // "123456789_a.png" and "123456790_a.png".
        File file = new File(dir, System.nanoTime() + "_" + FileUtil.getFileName(mUrl));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_IN_MILLIS);
            connection.setReadTimeout(TIMEOUT_IN_MILLIS);
            int status = connection.getResponseCode();
            // The status itself becomes the error code, e.g. 404 for a missing file; nothing has
            // been written yet, so no file is left behind.
            if (status < 200 || status >= 300) {
                fail(new ErrorCode(status, "download failed: " + mUrl));
                return;
            }
            // The folder is created only once a 2xx status has arrived.
            FileUtil.createOrExistsDir(dir);
            // In fetch mode no in-memory copy is kept, so the listener gets null bytes and has
            // only the path.
            ByteArrayOutputStream bytes = mFetch ? null : new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    if (bytes != null) bytes.write(buffer, 0, len);
                }
            }
            if (mListener != null) {
                // The status fills both code arguments; the path is that of the file just written.
                mListener.onServerRequestSuccess(status, status, bytes == null ? null : bytes.toByteArray(), file.getPath());
            }
        } catch (Exception e) {
            CommonLogUtil.netLog("DownLoadRequest --> " + mUrl + " : " + e);
            // A partly written file is removed, so a failed download leaves no file; the error
            // code is 10000 with the exception's message, which may be null.
            file.delete();
            fail(new ErrorCode(10000, e.getMessage()));
        }
    }

    private void fail(ErrorCode errorCode) {
        if (mListener != null) {
            mListener.onServerRequestFailure(errorCode);
        }
    }
}
