/*
 * Keeps one shared, ordered list of picture aliases and finds entries by exact name; while all
 * additions go through addAlias, each name appears at most once.
 */
package com.evdazo.android.common.util;

import java.util.ArrayList;

public class PictureAliasManager {
    protected static PictureAliasManager INSTANCE; // We'll make this a singly instantiated object
    private ArrayList<PictureAlias> aliasList = new ArrayList<PictureAlias>();

    public static PictureAliasManager getInstance() {
        if (INSTANCE == null) { INSTANCE = new PictureAliasManager(); }
        return INSTANCE;
    }

    public void addAlias(PictureAlias p) {
        // Scans the whole list and keeps the last matching index; the old entry is then dropped
        // and the new one appended, so a replaced alias moves to the end.
        int removalIndex = -1;
        for (int i = 0; i < aliasList.size(); i++) {
            if (aliasList.get(i).getAlias().equals(p.getAlias())) {
                removalIndex = i;
            }
        }
        if (removalIndex != -1) {
            aliasList.remove(removalIndex);
        }
        aliasList.add(p);
    }

    public PictureAlias findAlias(String aliasName) {
        for (PictureAlias p: aliasList) {
            // Returns the first entry whose name equals aliasName, or null when none does.
            if (p.getAlias().equals(aliasName)) {
                return p;
            }
        }
        return null;
    }
}
