// Stand-in for the Unipay billing SDK (com.tencent.unipay), which no registry serves.
package com.tencent.unipay.plugsdk;

import android.os.Binder;
import android.os.RemoteException;

public interface IUnipayServiceCallBack {
    void UnipayNeedLogin() throws RemoteException;

    void UnipayCallBack(int resultCode, int payChannel, int resultState, int providerState,
                        int saveNumber, String resultMsg, String extendInfo) throws RemoteException;

    abstract class Stub extends Binder implements IUnipayServiceCallBack {
    }
}
