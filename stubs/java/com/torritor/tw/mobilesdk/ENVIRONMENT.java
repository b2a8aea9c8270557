// Stand-in for the Allpay (歐付寶) mobile payment SDK's ENVIRONMENT, which is not served: the
// gateway's production or test side.
package com.torritor.tw.mobilesdk;

public enum ENVIRONMENT {
    OFFICIAL, STAGE
}
