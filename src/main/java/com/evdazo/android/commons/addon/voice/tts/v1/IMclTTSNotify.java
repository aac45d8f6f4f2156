/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.evdazo.android.commons.addon.voice.tts.v1;
public interface IMclTTSNotify extends android.os.IInterface
{
  /** Default implementation for IMclTTSNotify. */
  public static class Default implements com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify
  {
    @Override public void onBeginProcess(boolean isPause) throws android.os.RemoteException
    {
    }
    @Override public void onEndProcess() throws android.os.RemoteException
    {
    }
    @Override public void onPromptOut(java.lang.String prompt) throws android.os.RemoteException
    {
    }
    @Override public void onError(java.lang.String errorMessage) throws android.os.RemoteException
    {
    }
    @Override public void onLanguageChange(java.lang.String language) throws android.os.RemoteException
    {
    }
    @Override public void onPreferenceChanged(com.evdazo.android.commons.addon.voice.tts.v1.MclTTSNotifyPreference pref, int value) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify
  {
    private static final java.lang.String DESCRIPTOR = "com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify interface,
     * generating a proxy if needed.
     */
    public static com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify))) {
        return ((com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify)iin);
      }
      return new com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onBeginProcess:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          _arg0 = (0!=data.readInt());
          this.onBeginProcess(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onEndProcess:
        {
          data.enforceInterface(descriptor);
          this.onEndProcess();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onPromptOut:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.onPromptOut(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onError:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.onError(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onLanguageChange:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.onLanguageChange(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onPreferenceChanged:
        {
          data.enforceInterface(descriptor);
          com.evdazo.android.commons.addon.voice.tts.v1.MclTTSNotifyPreference _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.evdazo.android.commons.addon.voice.tts.v1.MclTTSNotifyPreference.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          int _arg1;
          _arg1 = data.readInt();
          this.onPreferenceChanged(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onBeginProcess(boolean isPause) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(((isPause)?(1):(0)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_onBeginProcess, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onBeginProcess(isPause);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onEndProcess() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onEndProcess, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onEndProcess();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onPromptOut(java.lang.String prompt) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(prompt);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onPromptOut, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onPromptOut(prompt);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onError(java.lang.String errorMessage) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(errorMessage);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onError(errorMessage);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onLanguageChange(java.lang.String language) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(language);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onLanguageChange, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onLanguageChange(language);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onPreferenceChanged(com.evdazo.android.commons.addon.voice.tts.v1.MclTTSNotifyPreference pref, int value) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((pref!=null)) {
            _data.writeInt(1);
            pref.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeInt(value);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onPreferenceChanged, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onPreferenceChanged(pref, value);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify sDefaultImpl;
    }
    static final int TRANSACTION_onBeginProcess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onEndProcess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onPromptOut = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_onLanguageChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_onPreferenceChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    public static boolean setDefaultImpl(com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void onBeginProcess(boolean isPause) throws android.os.RemoteException;
  public void onEndProcess() throws android.os.RemoteException;
  public void onPromptOut(java.lang.String prompt) throws android.os.RemoteException;
  public void onError(java.lang.String errorMessage) throws android.os.RemoteException;
  public void onLanguageChange(java.lang.String language) throws android.os.RemoteException;
  public void onPreferenceChanged(com.evdazo.android.commons.addon.voice.tts.v1.MclTTSNotifyPreference pref, int value) throws android.os.RemoteException;
}
