// Stand-in for the Allpay (歐付寶) mobile payment SDK's AllpayAsyncTask, which is not served. The
// real one sends a BackgroundCredit or BackgroundOTP to the Allpay card gateway, a billing service
// that can't be had here; this stand-in answers every trade UNPAID, with the gateway's failure code
// and message, through the same asynchronous AllpayBackgroundTaskCompleted callback.
package com.torritor.tw.mobilesdk;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs one gateway request off the main thread and hands the result, of type T, to the listener
 * on the main thread.
 */
public class AllpayAsyncTask<T extends API_Base> extends AsyncTask<Object, Void, T> {

    /** Failure message the gateway gives with ReturnCode.VERIFICATION_CODE_ERROR. */
    static final String UNPAID_MESSAGE = "無權限使用本服務，請檢查信用卡授權模式";

    private final AllpayBackgroundTaskCompleted listener;
    private final Class<T> resultClass;

    public AllpayAsyncTask(AllpayBackgroundTaskCompleted listener, Class<T> resultClass, Context context) {
        this.listener = listener;
        this.resultClass = resultClass;
    }

    /**
     * Builds the result for the single BackgroundCredit or BackgroundOTP given; null when the
     * request is of neither kind or the result can't be made.
     */
    @Override
    protected T doInBackground(Object... requests) {
        T result;
        try {
            result = resultClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
        if (requests.length == 1 && requests[0] instanceof BackgroundCredit)
            ((BackgroundCredit) requests[0]).answer(result);
        else if (requests.length == 1 && requests[0] instanceof BackgroundOTP)
            ((BackgroundOTP) requests[0]).answer(result);
        else
            return null;
        return result;
    }

    @Override
    protected void onPostExecute(T result) {
        listener.onAllpayBackgroundTaskCompleted(result);
    }

    static void answerUnpaid(API_Base result) {
        result.RtnCode = ReturnCode.VERIFICATION_CODE_ERROR;
        result.RtnMsg = UNPAID_MESSAGE;
    }
}
