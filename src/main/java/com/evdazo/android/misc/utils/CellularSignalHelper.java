package com.evdazo.android.misc.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CellularSignalHelper {

    public static class SignalStrengthNotFoundException extends Exception {
    }

    private static CellularSignalHelper INSTANCE;

    private final static String TAG = CellularSignalHelper.class.getSimpleName();

    private static final int SIGNAL_STRENGTH_NONE_OR_UNKNOWN = 0;
    private static final int SIGNAL_STRENGTH_CRAP = 1;
    private static final int SIGNAL_STRENGTH_POOR = 2;
    private static final int SIGNAL_STRENGTH_MODERATE = 3;
    private static final int SIGNAL_STRENGTH_GOOD = 4;
    private static final int SIGNAL_STRENGTH_GREAT = 5;

    private final Context context;
    private final TelephonyManager telephonyManager;

    private SignalStrength signalStrength;

    public static CellularSignalHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new CellularSignalHelper(context);
        }
        return INSTANCE;
    }

    private CellularSignalHelper(Context context) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new PhoneStateListener() {

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                CellularSignalHelper.this.signalStrength = signalStrength;
            }

        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Try to read signal strength in levels (0-5 bars)
     *
     * @throws SignalStrengthNotFoundException If no registered cell of a known type is found
     */
    public int getSignalStrengthLeveleke() throws SignalStrengthNotFoundException {
        CellInfo cellInfo = findRegisteredCellInfo();
        if (cellInfo != null) {
            if (cellInfo instanceof CellInfoWcdma) {
                CellSignalStrengthWcdma cellSignalStrengthWcdma = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
                return WcdmaLevelekeHelper.getLeveleke(cellSignalStrengthWcdma);
            } else if (cellInfo instanceof CellInfoGsm) {
                CellSignalStrengthGsm cellSignalStrengthGsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                return GsmLevelekeHelper.getLeveleke(cellSignalStrengthGsm);
            } else if (cellInfo instanceof CellInfoLte) {
                CellSignalStrengthLte cellSignalStrengthLte = ((CellInfoLte) cellInfo).getCellSignalStrength();
                return LteLevelekeHelper.getLeveleke(cellSignalStrengthLte);
            } else if (cellInfo instanceof CellInfoCdma) {
                CellSignalStrengthCdma cellSignalStrengthCdma = ((CellInfoCdma) cellInfo).getCellSignalStrength();
                return CdmaLevelekeHelper.getLeveleke(cellSignalStrengthCdma);
            }
        }
        throw new SignalStrengthNotFoundException();
    }

    /**
     * Find a registered cell info. Requires the coarse location permission, or the fine location permission
     * on Android 10 and later.
     *
     * @return the first registered CellInfo, or null if none is found or the permission is missing
     */
    private CellInfo findRegisteredCellInfo() {

        String locationPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION;
        if(ActivityCompat.checkSelfPermission(context, locationPermission)
                == PackageManager.PERMISSION_GRANTED) {
            List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
            if (allCellInfo != null) {
                for (CellInfo cellInfo : allCellInfo) {
                    if (cellInfo.isRegistered()) {
                        return cellInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Try to read signal strength and convert to percentage (20% per level)
     *
     * @throws SignalStrengthNotFoundException If no registered cell of a known type is found
     */
    public int getSignalStrengthPercent() throws SignalStrengthNotFoundException {
        int leveleke = getSignalStrengthLeveleke();
        int percent = 20 * leveleke;
        return percent;
    }

    /**
     * Try to read DBM level directly. We do this separately since the actual level isn't really comparable between
     * services anyway. Could be convenient in logging.
     *
     * @throws SignalStrengthNotFoundException If we don't know the registered cell type
     */
    public int getDbmLevel() throws SignalStrengthNotFoundException {
        CellInfo cellInfo = findRegisteredCellInfo();
        if (cellInfo != null) {
            CellSignalStrength cellSignalStrength = null;
            if (cellInfo instanceof CellInfoWcdma) {
                cellSignalStrength = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
            } else if (cellInfo instanceof CellInfoGsm) {
                cellSignalStrength = ((CellInfoGsm) cellInfo).getCellSignalStrength();
            } else if (cellInfo instanceof CellInfoLte) {
                cellSignalStrength = ((CellInfoLte) cellInfo).getCellSignalStrength();
            } else if (cellInfo instanceof CellInfoCdma) {
                cellSignalStrength = ((CellInfoCdma) cellInfo).getCellSignalStrength();
            }
            if (cellSignalStrength != null) {
                return cellSignalStrength.getDbm();
            }
        }
        throw new SignalStrengthNotFoundException();
    }

    /**
     * In case we somehow didn't have a registered cell
     *
     * @throws SignalStrengthNotFoundException If no signal strength was received yet, or reflection fails
     */
    private int getLevelFallback() throws SignalStrengthNotFoundException {
        if (signalStrength == null) {
            throw new SignalStrengthNotFoundException();
        }
        int level = 0;

        if (signalStrength.isGsm()) {
            level = getLevelByReflection("getLteLevel");
            if (level == 0) {
                level = getLevelByReflection("getGsmLevel");
            }
        } else {
            int cdmaLevel = getLevelByReflection("getCdmaLevel");
            int evdoLevel = getLevelByReflection("getEvdoLevel");
            if (evdoLevel == 0) {
                level = cdmaLevel;
            } else if (cdmaLevel == 0) {
                level = evdoLevel;
            } else if (cdmaLevel >= evdoLevel) {
                level = evdoLevel;
            } else {
                level = cdmaLevel;
            }
        }

        return level;
    }

    /**
     *
     * @param levelMethodName [ getLteLevel | getGsmLevel | getCdmaLevel | getEvdoLevel ]
     * @throws SignalStrengthNotFoundException
     */
    private int getLevelByReflection(String levelMethodName) throws SignalStrengthNotFoundException {
        try {
            Method method = SignalStrength.class.getMethod(levelMethodName);
            method.setAccessible(true);
            return (int) method.invoke(signalStrength);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, String.format("Cannot find method %s", levelMethodName), e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, String.format("Cannot invoke method %s", levelMethodName), e);
        } catch (IllegalAccessException e) {
        }
        throw new SignalStrengthNotFoundException();
    }

    /**
     * Maps the WCDMA ASU level to 0-5:
     * 0: none or unknown (asu <= 2 or 99)
     * 1: asu < 5
     * 2: 5 <= asu < 7
     * 3: 7 <= asu < 9
     * 4: 9 <= asu < 12
     * 5: asu >= 12
     */
    private static class WcdmaLevelekeHelper {

        private static final int WCDMA_SIGNAL_STRENGTH_GREAT = 12;
        private static final int WCDMA_SIGNAL_STRENGTH_GOOD = 9;
        private static final int WCDMA_SIGNAL_STRENGTH_MODERATE = 7;
        private static final int WCDMA_SIGNAL_STRENGTH_POOR = 5;

        private static int getLeveleke(CellSignalStrengthWcdma wcdma) {

            int asuLevel = wcdma.getAsuLevel();

            if (asuLevel <= 2 || asuLevel == 99) {
                return SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
            } else if (asuLevel >= WCDMA_SIGNAL_STRENGTH_GREAT) {
                return SIGNAL_STRENGTH_GREAT;
            } else if (asuLevel >= WCDMA_SIGNAL_STRENGTH_GOOD) {
                return SIGNAL_STRENGTH_GOOD;
            } else if (asuLevel >= WCDMA_SIGNAL_STRENGTH_MODERATE) {
                return SIGNAL_STRENGTH_MODERATE;
            } else if (asuLevel >= WCDMA_SIGNAL_STRENGTH_POOR) {
                return SIGNAL_STRENGTH_POOR;
            } else {
                return SIGNAL_STRENGTH_CRAP;
            }
        }

    }

    private static class GsmLevelekeHelper {
        private static final int GSM_SIGNAL_STRENGTH_GREAT = 12;
        private static final int GSM_SIGNAL_STRENGTH_GOOD = 9;
        private static final int GSM_SIGNAL_STRENGTH_MODERATE = 7;
        private static final int GSM_SIGNAL_STRENGTH_POOR = 5;

        private static int getLeveleke(CellSignalStrengthGsm gsm  ) {

            int asuLevel = gsm.getAsuLevel();

            if (asuLevel <= 2 || asuLevel == 99) {
                return SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
            } else if (asuLevel >= GSM_SIGNAL_STRENGTH_GREAT) {
                return SIGNAL_STRENGTH_GREAT;
            } else if (asuLevel >= GSM_SIGNAL_STRENGTH_GOOD) {
                return SIGNAL_STRENGTH_GOOD;
            } else if (asuLevel >= GSM_SIGNAL_STRENGTH_MODERATE) {
                return SIGNAL_STRENGTH_MODERATE;
            } else if (asuLevel >= GSM_SIGNAL_STRENGTH_POOR) {
                return SIGNAL_STRENGTH_POOR;
            } else {
                return SIGNAL_STRENGTH_CRAP;
            }
        }

    }

    /**
     *  Derives the LTE level from the hidden RSRP and RSSNR fields
     */
    private static class LteLevelekeHelper {

        private static int getLeveleke(CellSignalStrengthLte lte) {
            int rsrpIconLevel = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
            int snrIconLevel = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;

            int rsrp = 0;
            try {
                Field mRsrp = lte.getClass().getDeclaredField("mRsrp");
                mRsrp.setAccessible(true);
                rsrp = (int) mRsrp.get(lte);
            } catch (NoSuchFieldException e) {
                Log.e(TAG, "Could not find field \"mRsrp\"", e);
            } catch (IllegalAccessException e) {
            }

            int rssnr = 0;
            try {
                Field mRssnr = lte.getClass().getDeclaredField("mRssnr");
                mRssnr.setAccessible(true);
                rssnr = (int) mRssnr.get(lte);
            } catch (NoSuchFieldException e) {
                Log.e(TAG, "Could not find field \"mRssnr\"", e);
            } catch (IllegalAccessException e) {
            }

            if (rsrp == Integer.MAX_VALUE) {
                rsrpIconLevel = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
            } else if (rsrp >= -95) {
                rsrpIconLevel = SIGNAL_STRENGTH_GREAT;
            } else if (rsrp >= -100) {
                rsrpIconLevel = SIGNAL_STRENGTH_GOOD;
            } else if (rsrp >= -105) {
                rsrpIconLevel = SIGNAL_STRENGTH_MODERATE;
            } else if (rsrp >= -115) {
                rsrpIconLevel = SIGNAL_STRENGTH_POOR;
            } else {
                rsrpIconLevel = SIGNAL_STRENGTH_CRAP;
            }

            if (rssnr == Integer.MAX_VALUE) {
                snrIconLevel = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
            } else if (rssnr >= 45) {
                snrIconLevel = SIGNAL_STRENGTH_GREAT;
            } else if (rssnr >= 20) {
                snrIconLevel = SIGNAL_STRENGTH_GOOD;
            } else if (rssnr >= -5) {
                snrIconLevel = SIGNAL_STRENGTH_MODERATE;
            } else if (rssnr >= -30) {
                snrIconLevel = SIGNAL_STRENGTH_POOR;
            } else {
                snrIconLevel = SIGNAL_STRENGTH_CRAP;
            }

            /*
             * Take the minimum of the two in cases where both levels are defined.
             *
             * When one is unknown, the other one is used.
             */
            if (rssnr == Integer.MAX_VALUE || (rsrp != Integer.MAX_VALUE && snrIconLevel >= rsrpIconLevel)) {
                return rsrpIconLevel;
            } else {
                return snrIconLevel;
            }
        }
    }

    /**
     *  Derives the CDMA level from the CDMA and EVDO readings
     */
    private static class CdmaLevelekeHelper {

        private static int getLeveleke(CellSignalStrengthCdma cdma) {
            /*
             * Take the level with lower value of cdmaLevel and evdoLevel; if cdmaLevel or evdoLevel is
             * SIGNAL_STRENGTH_NONE_OR_UNKNOWN, return the other.
             */
            int cdmaLevel = getCdmaLevel(cdma);
            int evdoLevel = getEvdoLevel(cdma);
            if (evdoLevel == SIGNAL_STRENGTH_NONE_OR_UNKNOWN) {
                /* We don't know evdo, use cdma */
                return getCdmaLevel(cdma);
            } else if (cdmaLevel == SIGNAL_STRENGTH_NONE_OR_UNKNOWN) {
                /* We don't know cdma, use evdo */
                return getEvdoLevel(cdma);
            } else {
                /* We know both, use the lowest level */
                return cdmaLevel >= evdoLevel ? evdoLevel : cdmaLevel;
            }
        }

        private static int getCdmaLevel(CellSignalStrengthCdma cdma) {

            final int cdmaDbm = cdma.getCdmaDbm();
            final int cdmaEcio = cdma.getCdmaEcio();
            int levelCdmaDbm = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
            int levelCdmaEcio = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;

            if (cdmaDbm >= -75) levelCdmaDbm = SIGNAL_STRENGTH_GREAT;
            else if (cdmaDbm >= -85) levelCdmaDbm = SIGNAL_STRENGTH_GOOD;
            else if (cdmaDbm >= -90) levelCdmaDbm = SIGNAL_STRENGTH_MODERATE;
            else if (cdmaDbm >= -95) levelCdmaDbm = SIGNAL_STRENGTH_POOR;
            else if (cdmaDbm >= -100) levelCdmaDbm = SIGNAL_STRENGTH_CRAP;
            else levelCdmaDbm =  SIGNAL_STRENGTH_NONE_OR_UNKNOWN;

            if (cdmaEcio >= -90) levelCdmaEcio = SIGNAL_STRENGTH_GREAT;
            else if (cdmaEcio >= -105) levelCdmaEcio = SIGNAL_STRENGTH_GOOD;
            else if (cdmaEcio >= -120) levelCdmaEcio = SIGNAL_STRENGTH_MODERATE;
            else if (cdmaEcio >= -135) levelCdmaEcio = SIGNAL_STRENGTH_POOR;
            else if (cdmaEcio >= -150) levelCdmaEcio = SIGNAL_STRENGTH_CRAP;
            else levelCdmaEcio =  SIGNAL_STRENGTH_NONE_OR_UNKNOWN;

            /* Take the worst of the two levels. */
            return levelCdmaDbm >= levelCdmaEcio ? levelCdmaEcio : levelCdmaDbm;
        }

        private static int getEvdoLevel(CellSignalStrengthCdma cdma) {

            final int evdoDbm = cdma.getEvdoDbm();
            final int evdoSnr = cdma.getEvdoSnr();
            int levelEvdoDbm = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
            int levelEvdoSnr = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;

            if (evdoDbm >= -65) levelEvdoDbm = SIGNAL_STRENGTH_GREAT;
            else if (evdoDbm >= -75) levelEvdoDbm = SIGNAL_STRENGTH_GOOD;
            else if (evdoDbm >= -85) levelEvdoDbm = SIGNAL_STRENGTH_MODERATE;
            else if (evdoDbm >= -95) levelEvdoDbm = SIGNAL_STRENGTH_POOR;
            else if (evdoDbm >= -105) levelEvdoDbm = SIGNAL_STRENGTH_CRAP;
            else levelEvdoDbm =  SIGNAL_STRENGTH_NONE_OR_UNKNOWN;

            if (evdoSnr >= 7) levelEvdoSnr = SIGNAL_STRENGTH_GREAT;
            else if (evdoSnr >= 5) levelEvdoSnr = SIGNAL_STRENGTH_GOOD;
            else if (evdoSnr >= 3) levelEvdoSnr = SIGNAL_STRENGTH_MODERATE;
            else if (evdoSnr >= 2) levelEvdoSnr = SIGNAL_STRENGTH_POOR;
            else if (evdoSnr >= 1) levelEvdoSnr = SIGNAL_STRENGTH_CRAP;
            else levelEvdoSnr =  SIGNAL_STRENGTH_NONE_OR_UNKNOWN;

            /* Take the worst of the two levels. */
            return levelEvdoDbm >= levelEvdoSnr ? levelEvdoSnr : levelEvdoDbm;
        }

    }

}
