package com.evdazo.android.mcllauncher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.IApplicationInfo;

public class AppDesktopService extends Service {

    private final IAppDesktop.Stub _binder = new IAppDesktop.Stub() {

        @Override
        public boolean isValid(String pin) {
            return AppDesktopPinManager.isValid(pin);
        }

        @Override
        public boolean isUsernameValid(String username) {
            return AppDesktopPinManager.isUsernameValid(username);
        }

        @Override
        public String getAccountCode() {
            return CloudUtils.getCurrentAccountCode();
        }

        @Override
        public void reboot() {
            AbstractAppManager.getManager().reboot();
        }

        @Override
        public boolean isKioskMode() {
            return AbstractAppManager.getManager().isKioskMode(AppDesktopService.this);
        }

        @Override
        public String getIMEI() {
            return AbstractAppManager.getManager().getIMEI();
        }

        @Override
        public String getESN() {
            return AbstractAppManager.getManager().getESN();
        }

        @Override
        public String getRunningApp() {
            IApplicationInfo rapp = MclApplicationsManager.getInstance().getStartedApp();
            if (rapp == null) {
                return null;
            } else {
                return rapp.getCode();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return _binder;
    }
}
