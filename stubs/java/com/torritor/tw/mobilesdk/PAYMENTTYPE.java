// Stand-in for the Allpay (歐付寶) mobile payment SDK's PAYMENTTYPE, which is not served: how a
// trade is paid.
package com.torritor.tw.mobilesdk;

public enum PAYMENTTYPE {
    CREDIT
}
