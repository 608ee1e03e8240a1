/*
 * Describes one error event and can keep its stack trace in a file. writeToFile renders the
 * throwable's trace into a file named by error type and event time, then records the path.
 * fillParams later sends that file's text as detail, or a fresh trace if no path is set.
 * deleteFile removes the file. attachContext must run before writeToFile and before params are
 * built, since both read the context.
 */
package com.nd.analytics.model.entity;

import android.content.Context;
import android.text.TextUtils;

import com.nd.analytics.constant.Constant;
import com.nd.common.utils.device.NetworkUtils;
import com.nd.common.utils.device.AppInfoUtils;
import com.nd.common.utils.device.DeviceUtils;
import com.nd.common.utils.io.FileUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

public class ExceptionEntity extends BaseSingleEntity implements AnalyticsEntity.ContextAware {
    private String externalSdkVersion;
    private String filePath;
    private Throwable throwable;
    private int logLevel;
    private int errorType;
    /**
     * Set by attachContext; used for the files directory and for app and network details.
     */
    private Context context;

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public void setExternalSdkVersion(String externalSdkVersion) {
        this.externalSdkVersion = externalSdkVersion;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }


    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getExternalSdkVersion() {
        return externalSdkVersion;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getErrorType() {
        return errorType;
    }

    public void writeToFile() {
        String crash = formatStackTrace();
        // With no throwable the trace is empty, nothing is written and filePath is left unchanged.
        if (TextUtils.isEmpty(crash)) {
            return;
        }
        File dir = context.getExternalFilesDir("");
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files directory is used instead.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        String fileName;
        switch (errorType) {
            case Constant.ERROR_TYPE_CRASH:
                fileName = "crash_";
                break;
            case Constant.ERROR_TYPE_STUCK:
                fileName = "stuck_";
                break;
            case Constant.ERROR_TYPE_ANR:
                fileName = "anr_";
                break;
            default:
                fileName = "exception_";
                break;
        }
        // Example: errorType 3 and event time 1700 give stuck_1700.txt; two errors of one type
        // with the same event time get the same name.
        fileName += getEventTime() + ".txt";
        File file = FileUtils.getFile(dir, fileName);
        FileUtils.writeFile(file, crash);
        // Once the path is recorded, fillParams reads the body from this file instead of the
        // throwable.
        setFilePath(file.getAbsolutePath());
    }

    public void deleteFile() {
        // Does nothing when no file path was recorded.
        if (!TextUtils.isEmpty(filePath)) {
            File file = FileUtils.getFile(filePath);
            if (file != null) {
                file.delete();
            }
        }
    }

    private String formatStackTrace() {
        // A null throwable yields an empty string, which callers treat as no trace.
        if (throwable != null) {
            StringWriter writer = new StringWriter();
            PrintWriter printer = new PrintWriter(writer);
            // The trace already holds the whole cause chain ("Caused by: ...").
            throwable.printStackTrace(printer);
            printer.close();
            return writer.toString();
        }
        return "";
    }

    @Override
    public void attachContext(Context context) {
        this.context = context;
    }

    @Override
    protected void fillParams(Map<String, Object> params) {

        // eventTime is added here because the common map leaves it out.
        params.put("eventTime", getEventTime());
        params.put("errorType", errorType);
        params.put("cpu", DeviceUtils.getCpuAbis());
        params.put("networkMode", NetworkUtils.getNetworkMode(context));
        params.put("sdkVersion", Constant.SDK_VERSION);
        params.put("appVersion", AppInfoUtils.getVersionName(context));
        params.put("appPackageName", AppInfoUtils.getPackageName(context));
        params.put("deviceModel", DeviceUtils.getDeviceMode());
        params.put("systemName", "Android");
        params.put("systemVersion", DeviceUtils.getSystemVersion());

        params.put("externalSdkVersion", externalSdkVersion);
        params.put("logLevel", logLevel);

        // 优先读取已落盘的堆栈文件
        String errorBody = null;
        // When a path is set, the throwable is not used at all, even if reading the file returns
        // nothing; an empty result from either source becomes the fixed text exception is null.
        if (TextUtils.isEmpty(filePath)) {
            if (throwable != null) {
                errorBody = formatStackTrace();
            }
        } else {
            errorBody = FileUtils.readFile(filePath);
        }
        params.put("detail", TextUtils.isEmpty(errorBody) ? "exception is null" : errorBody);
    }

}
