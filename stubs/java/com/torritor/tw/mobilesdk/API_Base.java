// Stand-in for the Allpay (歐付寶) mobile payment SDK's API_Base, which is not served: the result
// every gateway call gives back.
package com.torritor.tw.mobilesdk;

/**
 * RtnCode is the gateway's return code (see ReturnCode) and RtnMsg its message.
 */
public class API_Base {
    public int RtnCode;
    public String RtnMsg;
}
