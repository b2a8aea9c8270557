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
    static final String PAID_MESSAGE = "交易成功";

    /**
     * FOR TESTS ONLY: when true the stand-in answers paid. Main code never sets it; it is
     * package-private, so only a test in package com.torritor.tw.mobilesdk can.
     */
    private static volatile boolean answerPaidForTest;

    static void setAnswerPaidForTest(boolean paid) {
        answerPaidForTest = paid;
    }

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
        boolean paid = answerPaidForTest;
        if (requests.length == 1 && requests[0] instanceof BackgroundCredit)
            ((BackgroundCredit) requests[0]).answer(result, paid);
        else if (requests.length == 1 && requests[0] instanceof BackgroundOTP)
            ((BackgroundOTP) requests[0]).answer(result, paid);
        else
            return null;
        return result;
    }

    @Override
    protected void onPostExecute(T result) {
        listener.onAllpayBackgroundTaskCompleted(result);
    }

    static void answer(API_Base result, boolean paid) {
        result.RtnCode = paid ? ReturnCode.CREDIT_CARD_PAY_SUCCESS : ReturnCode.VERIFICATION_CODE_ERROR;
        result.RtnMsg = paid ? PAID_MESSAGE : UNPAID_MESSAGE;
    }
}
