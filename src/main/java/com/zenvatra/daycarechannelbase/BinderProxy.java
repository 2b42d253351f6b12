/*
 * Base for client-side binder proxies. A subclass builds a request with newRequestParcel, which
 * starts the parcel with the interface token, and then sends it with transactRequest as a one-way
 * call, so no reply is read.
 */
package com.zenvatra.daycarechannelbase;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {
  private final IBinder remote;
  private final String descriptor;

  protected BinderProxy(IBinder remote, String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  protected final Parcel newRequestParcel() {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(descriptor);
    return parcel;
  }

  protected final void transactRequest(int code, Parcel request) throws RemoteException {
    try {
      // With FLAG_ONEWAY, transact returns without waiting for the remote side. The finally block
      // recycles the request even when transact throws, so callers must not touch the parcel
      // afterwards.
      remote.transact(code, request, null, IBinder.FLAG_ONEWAY);
    } finally {
      request.recycle();
    }
  }

}
