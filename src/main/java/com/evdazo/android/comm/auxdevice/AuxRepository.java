/*
 * Holds open device objects by alias, upper-cased on both registration and lookup so aliases are
 * case-insensitive. registerAux safe-closes any device already under the alias before building its
 * replacement through makeAux. terminate safe-closes every device and empties the map.
 */
package com.evdazo.android.comm.auxdevice;

import java.util.HashMap;
import java.util.Map;

public class AuxRepository {

    private Map<String, AbstractAux> auxMap = new HashMap<>();

    public boolean registerAux(String alias, String key, String param, String charset) {
        AbstractAux mapped;
        alias = alias.toUpperCase();

        // if one is already present in map we close it.
        mapped = auxMap.get(alias);
        if (mapped != null)
            mapped.safeClose();

        // key must name an AUX_TYPE constant exactly, otherwise valueOf throws
        // IllegalArgumentException and the map entry is not replaced.
        mapped = makeAux(AbstractAux.AUX_TYPE.valueOf(key), param, charset);
        mapped.setAlias(alias);

        // Always returns true after this; failures surface only as exceptions.
        auxMap.put(alias, mapped);
        return true;
    }

    private static AbstractAux makeAux(AbstractAux.AUX_TYPE type, String param, String charset) {
        switch (type) {
            case SOCKET:
                return new SocketAux(param, charset);
            case BTVCOMM:
                return new BlueToothAux(param, charset);
            case FILE:
                return new FileAux(param, charset);
            case ZLEPRINTER:
                return new ZebraLePrinterAux(param, charset);
            default:
                return new SerialAux(type, param, charset);
        }
    }

    public AbstractAux getAux(String alias) {
        return this.auxMap.get(alias.toUpperCase());
    }

    public void terminate() {
        for (AbstractAux abstractAux : auxMap.values()) {
            abstractAux.safeClose();
        }
        auxMap.clear();
    }
}
