// Stand-in for the Unipay billing SDK (com.tencent.unipay), which no registry serves.
package com.tencent.unipay.plugsdk;

import android.os.Binder;
import android.os.RemoteException;

public interface IUnipayServiceCallBackPro {
    void UnipayNeedLogin() throws RemoteException;

    void UnipayCallBack(UnipayResponse response) throws RemoteException;

    abstract class Stub extends Binder implements IUnipayServiceCallBackPro {
    }
}
