/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.evdazo.android.commons.addon.voice.tts.v1;
public interface IMclTTSAddonV1 extends android.os.IInterface
{
  /** Default implementation for IMclTTSAddonV1. */
  public static class Default implements com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSAddonV1
  {
    @Override public int getVersion() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public java.lang.String getName() throws android.os.RemoteException
    {
      return null;
    }
    @Override public com.evdazo.android.commons.extensions.v1.ExecutionResult execute(com.evdazo.android.commons.extensions.v1.ParcelableInstruction instruction) throws android.os.RemoteException
    {
      return null;
    }
    @Override public com.evdazo.android.commons.extensions.v1.InstructionDescriptor[] supportedInstructions() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String[] registeredNamedVariables() throws android.os.RemoteException
    {
      return null;
    }
    @Override public boolean Initialize() throws android.os.RemoteException
    {
      return false;
    }
    @Override public void SetFileLocationService(com.evdazo.android.commons.addon.common.v1.IMclFileLocationProxy pMclFileLocationProxy) throws android.os.RemoteException
    {
    }
    @Override public void SetParameterService(com.evdazo.android.commons.addon.common.v1.IMclParameterServiceProxy pMclParameterServiceProxy) throws android.os.RemoteException
    {
    }
    @Override public void SetLicenseService(com.evdazo.android.commons.addon.common.v1.IMclLicenseServiceProxy pMclLicenseServiceProxy) throws android.os.RemoteException
    {
    }
    @Override public void SetVoiceSite(com.evdazo.android.commons.addon.common.v1.IMclVoiceSite pVoiceSite) throws android.os.RemoteException
    {
    }
    @Override public java.lang.String getNamedVariable(java.lang.String variable) throws android.os.RemoteException
    {
      return null;
    }
    @Override public boolean setNamedVariable(java.lang.String variable, java.lang.String value) throws android.os.RemoteException
    {
      return false;
    }
    @Override public void setNotifyCallback(com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify notify) throws android.os.RemoteException
    {
    }
    @Override public void OnProjectStarting() throws android.os.RemoteException
    {
    }
    @Override public void OnProjectEnding() throws android.os.RemoteException
    {
    }
    @Override public void OnInterpreterAttach(long instanceId) throws android.os.RemoteException
    {
    }
    @Override public void OnInterpreterDetach(long instanceId) throws android.os.RemoteException
    {
    }
    @Override public boolean enable(boolean enable) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean isEnabled() throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean isPaused() throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean hasPrompts() throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean queueEcho(java.lang.String text) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean sayAgain() throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean killOutput(int level) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean promptOut(java.lang.String buffer, boolean bBuffer, boolean bFlush, boolean bCauterize, boolean bLogIt) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean addStyle(java.lang.String attribute, java.lang.String value) throws android.os.RemoteException
    {
      return false;
    }
    @Override public void resetStyles() throws android.os.RemoteException
    {
    }
    @Override public void pause() throws android.os.RemoteException
    {
    }
    @Override public void resume() throws android.os.RemoteException
    {
    }
    @Override public boolean isValid() throws android.os.RemoteException
    {
      return false;
    }
    @Override public java.lang.String getLanguage() throws android.os.RemoteException
    {
      return null;
    }
    @Override public boolean setLanguage(java.lang.String language) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean setPhoneticsSubstitutionFile(java.lang.String fileName) throws android.os.RemoteException
    {
      return false;
    }
    @Override public java.lang.String getPhoneticsSubstitutionFile() throws android.os.RemoteException
    {
      return null;
    }
    @Override public int loadPhonetics() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public void onAudioSourceChange(int originalSource) throws android.os.RemoteException
    {
    }
    @Override public void resetOutput() throws android.os.RemoteException
    {
    }
    @Override public int getStreamType() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public int getVolume() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public boolean setVolume(int value) throws android.os.RemoteException
    {
      return false;
    }
    @Override public int getRate() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public boolean setRate(int value) throws android.os.RemoteException
    {
      return false;
    }
    @Override public int getMclSpeed() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public boolean setMclSpeed(int value) throws android.os.RemoteException
    {
      return false;
    }
    @Override public int getPitch() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public boolean setPitch(int value) throws android.os.RemoteException
    {
      return false;
    }
    @Override public int getMclPitch() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public boolean setMclPitch(int value) throws android.os.RemoteException
    {
      return false;
    }
    @Override public int getTimbre() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public boolean setTimbre(int value) throws android.os.RemoteException
    {
      return false;
    }
    @Override public int getSpellingSilence() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public boolean setSpellingSilence(int time) throws android.os.RemoteException
    {
      return false;
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSAddonV1
  {
    private static final java.lang.String DESCRIPTOR = "com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSAddonV1";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSAddonV1 interface,
     * generating a proxy if needed.
     */
    public static com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSAddonV1 asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSAddonV1))) {
        return ((com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSAddonV1)iin);
      }
      return new com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSAddonV1.Stub.Proxy(obj);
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
        case TRANSACTION_getVersion:
        {
          data.enforceInterface(descriptor);
          int _result = this.getVersion();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getName:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getName();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_execute:
        {
          data.enforceInterface(descriptor);
          com.evdazo.android.commons.extensions.v1.ParcelableInstruction _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.evdazo.android.commons.extensions.v1.ParcelableInstruction.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          com.evdazo.android.commons.extensions.v1.ExecutionResult _result = this.execute(_arg0);
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_supportedInstructions:
        {
          data.enforceInterface(descriptor);
          com.evdazo.android.commons.extensions.v1.InstructionDescriptor[] _result = this.supportedInstructions();
          reply.writeNoException();
          reply.writeTypedArray(_result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        case TRANSACTION_registeredNamedVariables:
        {
          data.enforceInterface(descriptor);
          java.lang.String[] _result = this.registeredNamedVariables();
          reply.writeNoException();
          reply.writeStringArray(_result);
          return true;
        }
        case TRANSACTION_Initialize:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.Initialize();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_SetFileLocationService:
        {
          data.enforceInterface(descriptor);
          com.evdazo.android.commons.addon.common.v1.IMclFileLocationProxy _arg0;
          _arg0 = com.evdazo.android.commons.addon.common.v1.IMclFileLocationProxy.Stub.asInterface(data.readStrongBinder());
          this.SetFileLocationService(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_SetParameterService:
        {
          data.enforceInterface(descriptor);
          com.evdazo.android.commons.addon.common.v1.IMclParameterServiceProxy _arg0;
          _arg0 = com.evdazo.android.commons.addon.common.v1.IMclParameterServiceProxy.Stub.asInterface(data.readStrongBinder());
          this.SetParameterService(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_SetLicenseService:
        {
          data.enforceInterface(descriptor);
          com.evdazo.android.commons.addon.common.v1.IMclLicenseServiceProxy _arg0;
          _arg0 = com.evdazo.android.commons.addon.common.v1.IMclLicenseServiceProxy.Stub.asInterface(data.readStrongBinder());
          this.SetLicenseService(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_SetVoiceSite:
        {
          data.enforceInterface(descriptor);
          com.evdazo.android.commons.addon.common.v1.IMclVoiceSite _arg0;
          _arg0 = com.evdazo.android.commons.addon.common.v1.IMclVoiceSite.Stub.asInterface(data.readStrongBinder());
          this.SetVoiceSite(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getNamedVariable:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _result = this.getNamedVariable(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_setNamedVariable:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          boolean _result = this.setNamedVariable(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setNotifyCallback:
        {
          data.enforceInterface(descriptor);
          com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify _arg0;
          _arg0 = com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify.Stub.asInterface(data.readStrongBinder());
          this.setNotifyCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_OnProjectStarting:
        {
          data.enforceInterface(descriptor);
          this.OnProjectStarting();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_OnProjectEnding:
        {
          data.enforceInterface(descriptor);
          this.OnProjectEnding();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_OnInterpreterAttach:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          this.OnInterpreterAttach(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_OnInterpreterDetach:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          this.OnInterpreterDetach(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_enable:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          _arg0 = (0!=data.readInt());
          boolean _result = this.enable(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_isEnabled:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.isEnabled();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_isPaused:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.isPaused();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_hasPrompts:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.hasPrompts();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_queueEcho:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          boolean _result = this.queueEcho(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_sayAgain:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.sayAgain();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_killOutput:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          boolean _result = this.killOutput(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_promptOut:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          boolean _arg1;
          _arg1 = (0!=data.readInt());
          boolean _arg2;
          _arg2 = (0!=data.readInt());
          boolean _arg3;
          _arg3 = (0!=data.readInt());
          boolean _arg4;
          _arg4 = (0!=data.readInt());
          boolean _result = this.promptOut(_arg0, _arg1, _arg2, _arg3, _arg4);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_addStyle:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          boolean _result = this.addStyle(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_resetStyles:
        {
          data.enforceInterface(descriptor);
          this.resetStyles();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_pause:
        {
          data.enforceInterface(descriptor);
          this.pause();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_resume:
        {
          data.enforceInterface(descriptor);
          this.resume();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_isValid:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.isValid();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_getLanguage:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getLanguage();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_setLanguage:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          boolean _result = this.setLanguage(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setPhoneticsSubstitutionFile:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          boolean _result = this.setPhoneticsSubstitutionFile(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_getPhoneticsSubstitutionFile:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getPhoneticsSubstitutionFile();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_loadPhonetics:
        {
          data.enforceInterface(descriptor);
          int _result = this.loadPhonetics();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_onAudioSourceChange:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.onAudioSourceChange(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_resetOutput:
        {
          data.enforceInterface(descriptor);
          this.resetOutput();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getStreamType:
        {
          data.enforceInterface(descriptor);
          int _result = this.getStreamType();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getVolume:
        {
          data.enforceInterface(descriptor);
          int _result = this.getVolume();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_setVolume:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          boolean _result = this.setVolume(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_getRate:
        {
          data.enforceInterface(descriptor);
          int _result = this.getRate();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_setRate:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          boolean _result = this.setRate(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_getMclSpeed:
        {
          data.enforceInterface(descriptor);
          int _result = this.getMclSpeed();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_setMclSpeed:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          boolean _result = this.setMclSpeed(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_getPitch:
        {
          data.enforceInterface(descriptor);
          int _result = this.getPitch();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_setPitch:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          boolean _result = this.setPitch(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_getMclPitch:
        {
          data.enforceInterface(descriptor);
          int _result = this.getMclPitch();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_setMclPitch:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          boolean _result = this.setMclPitch(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_getTimbre:
        {
          data.enforceInterface(descriptor);
          int _result = this.getTimbre();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_setTimbre:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          boolean _result = this.setTimbre(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_getSpellingSilence:
        {
          data.enforceInterface(descriptor);
          int _result = this.getSpellingSilence();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_setSpellingSilence:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          boolean _result = this.setSpellingSilence(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSAddonV1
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
      @Override public int getVersion() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getVersion();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getName() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getName, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getName();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public com.evdazo.android.commons.extensions.v1.ExecutionResult execute(com.evdazo.android.commons.extensions.v1.ParcelableInstruction instruction) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.evdazo.android.commons.extensions.v1.ExecutionResult _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((instruction!=null)) {
            _data.writeInt(1);
            instruction.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_execute, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().execute(instruction);
          }
          _reply.readException();
          if ((0!=_reply.readInt())) {
            _result = com.evdazo.android.commons.extensions.v1.ExecutionResult.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public com.evdazo.android.commons.extensions.v1.InstructionDescriptor[] supportedInstructions() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.evdazo.android.commons.extensions.v1.InstructionDescriptor[] _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_supportedInstructions, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().supportedInstructions();
          }
          _reply.readException();
          _result = _reply.createTypedArray(com.evdazo.android.commons.extensions.v1.InstructionDescriptor.CREATOR);
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String[] registeredNamedVariables() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String[] _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_registeredNamedVariables, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().registeredNamedVariables();
          }
          _reply.readException();
          _result = _reply.createStringArray();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean Initialize() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_Initialize, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().Initialize();
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void SetFileLocationService(com.evdazo.android.commons.addon.common.v1.IMclFileLocationProxy pMclFileLocationProxy) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((pMclFileLocationProxy!=null))?(pMclFileLocationProxy.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_SetFileLocationService, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().SetFileLocationService(pMclFileLocationProxy);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void SetParameterService(com.evdazo.android.commons.addon.common.v1.IMclParameterServiceProxy pMclParameterServiceProxy) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((pMclParameterServiceProxy!=null))?(pMclParameterServiceProxy.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_SetParameterService, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().SetParameterService(pMclParameterServiceProxy);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void SetLicenseService(com.evdazo.android.commons.addon.common.v1.IMclLicenseServiceProxy pMclLicenseServiceProxy) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((pMclLicenseServiceProxy!=null))?(pMclLicenseServiceProxy.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_SetLicenseService, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().SetLicenseService(pMclLicenseServiceProxy);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void SetVoiceSite(com.evdazo.android.commons.addon.common.v1.IMclVoiceSite pVoiceSite) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((pVoiceSite!=null))?(pVoiceSite.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_SetVoiceSite, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().SetVoiceSite(pVoiceSite);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public java.lang.String getNamedVariable(java.lang.String variable) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(variable);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getNamedVariable, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getNamedVariable(variable);
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setNamedVariable(java.lang.String variable, java.lang.String value) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(variable);
          _data.writeString(value);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setNamedVariable, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setNamedVariable(variable, value);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void setNotifyCallback(com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify notify) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((notify!=null))?(notify.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setNotifyCallback, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setNotifyCallback(notify);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void OnProjectStarting() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_OnProjectStarting, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().OnProjectStarting();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void OnProjectEnding() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_OnProjectEnding, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().OnProjectEnding();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void OnInterpreterAttach(long instanceId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(instanceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_OnInterpreterAttach, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().OnInterpreterAttach(instanceId);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void OnInterpreterDetach(long instanceId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(instanceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_OnInterpreterDetach, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().OnInterpreterDetach(instanceId);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean enable(boolean enable) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(((enable)?(1):(0)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_enable, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().enable(enable);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean isEnabled() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_isEnabled, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isEnabled();
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean isPaused() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_isPaused, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isPaused();
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean hasPrompts() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_hasPrompts, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().hasPrompts();
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean queueEcho(java.lang.String text) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(text);
          boolean _status = mRemote.transact(Stub.TRANSACTION_queueEcho, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().queueEcho(text);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean sayAgain() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_sayAgain, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().sayAgain();
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean killOutput(int level) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(level);
          boolean _status = mRemote.transact(Stub.TRANSACTION_killOutput, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().killOutput(level);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean promptOut(java.lang.String buffer, boolean bBuffer, boolean bFlush, boolean bCauterize, boolean bLogIt) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(buffer);
          _data.writeInt(((bBuffer)?(1):(0)));
          _data.writeInt(((bFlush)?(1):(0)));
          _data.writeInt(((bCauterize)?(1):(0)));
          _data.writeInt(((bLogIt)?(1):(0)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_promptOut, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().promptOut(buffer, bBuffer, bFlush, bCauterize, bLogIt);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean addStyle(java.lang.String attribute, java.lang.String value) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(attribute);
          _data.writeString(value);
          boolean _status = mRemote.transact(Stub.TRANSACTION_addStyle, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().addStyle(attribute, value);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void resetStyles() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_resetStyles, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().resetStyles();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void pause() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_pause, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().pause();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void resume() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_resume, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().resume();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean isValid() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_isValid, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isValid();
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getLanguage() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getLanguage, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getLanguage();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setLanguage(java.lang.String language) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(language);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setLanguage, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setLanguage(language);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setPhoneticsSubstitutionFile(java.lang.String fileName) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(fileName);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setPhoneticsSubstitutionFile, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setPhoneticsSubstitutionFile(fileName);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getPhoneticsSubstitutionFile() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getPhoneticsSubstitutionFile, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getPhoneticsSubstitutionFile();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int loadPhonetics() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_loadPhonetics, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().loadPhonetics();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void onAudioSourceChange(int originalSource) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(originalSource);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onAudioSourceChange, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onAudioSourceChange(originalSource);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void resetOutput() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_resetOutput, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().resetOutput();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public int getStreamType() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getStreamType, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getStreamType();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getVolume() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getVolume, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getVolume();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setVolume(int value) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(value);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setVolume, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setVolume(value);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getRate() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getRate, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getRate();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setRate(int value) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(value);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setRate, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setRate(value);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getMclSpeed() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getMclSpeed, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getMclSpeed();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setMclSpeed(int value) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(value);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setMclSpeed, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setMclSpeed(value);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getPitch() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getPitch, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getPitch();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setPitch(int value) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(value);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setPitch, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setPitch(value);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getMclPitch() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getMclPitch, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getMclPitch();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setMclPitch(int value) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(value);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setMclPitch, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setMclPitch(value);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getTimbre() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getTimbre, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getTimbre();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setTimbre(int value) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(value);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setTimbre, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setTimbre(value);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getSpellingSilence() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getSpellingSilence, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getSpellingSilence();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setSpellingSilence(int time) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(time);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setSpellingSilence, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setSpellingSilence(time);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      public static com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSAddonV1 sDefaultImpl;
    }
    static final int TRANSACTION_getVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_execute = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_supportedInstructions = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_registeredNamedVariables = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_Initialize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_SetFileLocationService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_SetParameterService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_SetLicenseService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_SetVoiceSite = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_getNamedVariable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_setNamedVariable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_setNotifyCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_OnProjectStarting = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_OnProjectEnding = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_OnInterpreterAttach = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_OnInterpreterDetach = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
    static final int TRANSACTION_enable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
    static final int TRANSACTION_isEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
    static final int TRANSACTION_isPaused = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
    static final int TRANSACTION_hasPrompts = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
    static final int TRANSACTION_queueEcho = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
    static final int TRANSACTION_sayAgain = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
    static final int TRANSACTION_killOutput = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
    static final int TRANSACTION_promptOut = (android.os.IBinder.FIRST_CALL_TRANSACTION + 24);
    static final int TRANSACTION_addStyle = (android.os.IBinder.FIRST_CALL_TRANSACTION + 25);
    static final int TRANSACTION_resetStyles = (android.os.IBinder.FIRST_CALL_TRANSACTION + 26);
    static final int TRANSACTION_pause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 27);
    static final int TRANSACTION_resume = (android.os.IBinder.FIRST_CALL_TRANSACTION + 28);
    static final int TRANSACTION_isValid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 29);
    static final int TRANSACTION_getLanguage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 30);
    static final int TRANSACTION_setLanguage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 31);
    static final int TRANSACTION_setPhoneticsSubstitutionFile = (android.os.IBinder.FIRST_CALL_TRANSACTION + 32);
    static final int TRANSACTION_getPhoneticsSubstitutionFile = (android.os.IBinder.FIRST_CALL_TRANSACTION + 33);
    static final int TRANSACTION_loadPhonetics = (android.os.IBinder.FIRST_CALL_TRANSACTION + 34);
    static final int TRANSACTION_onAudioSourceChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 35);
    static final int TRANSACTION_resetOutput = (android.os.IBinder.FIRST_CALL_TRANSACTION + 36);
    static final int TRANSACTION_getStreamType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 37);
    static final int TRANSACTION_getVolume = (android.os.IBinder.FIRST_CALL_TRANSACTION + 38);
    static final int TRANSACTION_setVolume = (android.os.IBinder.FIRST_CALL_TRANSACTION + 39);
    static final int TRANSACTION_getRate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 40);
    static final int TRANSACTION_setRate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 41);
    static final int TRANSACTION_getMclSpeed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 42);
    static final int TRANSACTION_setMclSpeed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 43);
    static final int TRANSACTION_getPitch = (android.os.IBinder.FIRST_CALL_TRANSACTION + 44);
    static final int TRANSACTION_setPitch = (android.os.IBinder.FIRST_CALL_TRANSACTION + 45);
    static final int TRANSACTION_getMclPitch = (android.os.IBinder.FIRST_CALL_TRANSACTION + 46);
    static final int TRANSACTION_setMclPitch = (android.os.IBinder.FIRST_CALL_TRANSACTION + 47);
    static final int TRANSACTION_getTimbre = (android.os.IBinder.FIRST_CALL_TRANSACTION + 48);
    static final int TRANSACTION_setTimbre = (android.os.IBinder.FIRST_CALL_TRANSACTION + 49);
    static final int TRANSACTION_getSpellingSilence = (android.os.IBinder.FIRST_CALL_TRANSACTION + 50);
    static final int TRANSACTION_setSpellingSilence = (android.os.IBinder.FIRST_CALL_TRANSACTION + 51);
    public static boolean setDefaultImpl(com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSAddonV1 impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSAddonV1 getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public int getVersion() throws android.os.RemoteException;
  public java.lang.String getName() throws android.os.RemoteException;
  public com.evdazo.android.commons.extensions.v1.ExecutionResult execute(com.evdazo.android.commons.extensions.v1.ParcelableInstruction instruction) throws android.os.RemoteException;
  public com.evdazo.android.commons.extensions.v1.InstructionDescriptor[] supportedInstructions() throws android.os.RemoteException;
  public java.lang.String[] registeredNamedVariables() throws android.os.RemoteException;
  public boolean Initialize() throws android.os.RemoteException;
  public void SetFileLocationService(com.evdazo.android.commons.addon.common.v1.IMclFileLocationProxy pMclFileLocationProxy) throws android.os.RemoteException;
  public void SetParameterService(com.evdazo.android.commons.addon.common.v1.IMclParameterServiceProxy pMclParameterServiceProxy) throws android.os.RemoteException;
  public void SetLicenseService(com.evdazo.android.commons.addon.common.v1.IMclLicenseServiceProxy pMclLicenseServiceProxy) throws android.os.RemoteException;
  public void SetVoiceSite(com.evdazo.android.commons.addon.common.v1.IMclVoiceSite pVoiceSite) throws android.os.RemoteException;
  public java.lang.String getNamedVariable(java.lang.String variable) throws android.os.RemoteException;
  public boolean setNamedVariable(java.lang.String variable, java.lang.String value) throws android.os.RemoteException;
  public void setNotifyCallback(com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify notify) throws android.os.RemoteException;
  public void OnProjectStarting() throws android.os.RemoteException;
  public void OnProjectEnding() throws android.os.RemoteException;
  public void OnInterpreterAttach(long instanceId) throws android.os.RemoteException;
  public void OnInterpreterDetach(long instanceId) throws android.os.RemoteException;
  public boolean enable(boolean enable) throws android.os.RemoteException;
  public boolean isEnabled() throws android.os.RemoteException;
  public boolean isPaused() throws android.os.RemoteException;
  public boolean hasPrompts() throws android.os.RemoteException;
  public boolean queueEcho(java.lang.String text) throws android.os.RemoteException;
  public boolean sayAgain() throws android.os.RemoteException;
  public boolean killOutput(int level) throws android.os.RemoteException;
  public boolean promptOut(java.lang.String buffer, boolean bBuffer, boolean bFlush, boolean bCauterize, boolean bLogIt) throws android.os.RemoteException;
  public boolean addStyle(java.lang.String attribute, java.lang.String value) throws android.os.RemoteException;
  public void resetStyles() throws android.os.RemoteException;
  public void pause() throws android.os.RemoteException;
  public void resume() throws android.os.RemoteException;
  public boolean isValid() throws android.os.RemoteException;
  public java.lang.String getLanguage() throws android.os.RemoteException;
  public boolean setLanguage(java.lang.String language) throws android.os.RemoteException;
  public boolean setPhoneticsSubstitutionFile(java.lang.String fileName) throws android.os.RemoteException;
  public java.lang.String getPhoneticsSubstitutionFile() throws android.os.RemoteException;
  public int loadPhonetics() throws android.os.RemoteException;
  public void onAudioSourceChange(int originalSource) throws android.os.RemoteException;
  public void resetOutput() throws android.os.RemoteException;
  public int getStreamType() throws android.os.RemoteException;
  public int getVolume() throws android.os.RemoteException;
  public boolean setVolume(int value) throws android.os.RemoteException;
  public int getRate() throws android.os.RemoteException;
  public boolean setRate(int value) throws android.os.RemoteException;
  public int getMclSpeed() throws android.os.RemoteException;
  public boolean setMclSpeed(int value) throws android.os.RemoteException;
  public int getPitch() throws android.os.RemoteException;
  public boolean setPitch(int value) throws android.os.RemoteException;
  public int getMclPitch() throws android.os.RemoteException;
  public boolean setMclPitch(int value) throws android.os.RemoteException;
  public int getTimbre() throws android.os.RemoteException;
  public boolean setTimbre(int value) throws android.os.RemoteException;
  public int getSpellingSilence() throws android.os.RemoteException;
  public boolean setSpellingSilence(int time) throws android.os.RemoteException;
}
