// Stand-in for the Unipay billing SDK (com.tencent.unipay), which no registry serves. Billing is
// not rebuilt: every purchase is answered unpaid, unless a test's own call asks for a paid answer.
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.unipay.request.UnipayGameRequest;

public class UnipayPlugAPI {
    private static final String TAG = "UnipayPlugAPI";
    private static boolean nextAnswerPaid = false;

    private boolean bound = false;
    private boolean logEnable = false;

    public UnipayPlugAPI(Context context) {
    }

    /** For tests only: the next purchase is answered as paid. */
    public static void answerNextPurchaseAsPaidForTest() {
        nextAnswerPaid = true;
    }

    public void setCallBack(IUnipayServiceCallBack.Stub callBack) {
    }

    public void bindUnipayService() {
        bound = true;
    }

    public void unbindUnipayService() {
        bound = false;
    }

    public void setEnv(String env) {
    }

    public void setOfferId(String offerId) {
    }

    public void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public void LaunchPay(UnipayGameRequest request, IUnipayServiceCallBackPro.Stub callBack) {
        UnipayResponse response = new UnipayResponse();
        if (!bound) {
            response.resultCode = -1;
            response.payState = -1;
            response.resultMsg = "service not bound";
        } else if (nextAnswerPaid) {
            nextAnswerPaid = false;
            response.resultCode = 0;
            response.payState = 0;
            response.realSaveNum = Integer.parseInt(request.saveValue);
            response.resultMsg = "pay success";
        } else {
            response.resultCode = 2;
            response.payState = -1;
            response.resultMsg = "not paid";
        }
        if (logEnable) {
            Log.i(TAG, "LaunchPay " + request.saveValue + ": " + response.resultMsg);
        }
        try {
            callBack.UnipayCallBack(response);
        } catch (RemoteException e) {
            Log.e(TAG, "callback failed", e);
        }
    }
}
