/*
 * Translates between two-character key strings and Android key codes with meta modifiers, using
 * one static map from string to CodeAndModifier that the static initializer fills before any
 * method runs. Forward lookups (getCodeAndModifier, getKeyCode, getModifier) read the map by
 * string. For an unknown string made of "A" plus one character, they derive an entry from the
 * character map and add it to the map. Reverse lookups scan every entry: getMclKeyCode matches
 * standard-role entries by key code plus ctrl, alt and shift state, while getMclVoiceKeyCode
 * matches voice-role entries by code alone. Special-role entries are reachable only through
 * forward lookups.
 */
package com.evdazo.android.common.util;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyCodeMapper {

    /**
     * Shared by all callers and written both at class load and by the fallback in
     * getCodeAndModifier, hence the concurrent map. Its iteration order is unspecified, so when
     * two keys hold the same code and flags (for example "A " and "SP", both KEYCODE_SPACE with no
     * modifier), a reverse lookup may return either key.
     */
    private static Map<String, CodeAndModifier> keyCodesMap = new ConcurrentHashMap<String, CodeAndModifier>();
    /**
     * Loaded once at class load and consulted only by the fallback in getCodeAndModifier, to turn
     * a character into the key events that type it.
     */
    private static KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(-1);
    /**
     * Key codes for the "TG" and "IP" entries; those entries keep the standard role, so
     * getMclKeyCode(MCL_TG_KEYCODE, 0) returns "TG".
     */
    public static final int MCL_TG_KEYCODE = 	        0x8022;
    public static final int MCL_SIP_KEYCODE = 	        0x8023;
    /**
     * Role values stored in CodeAndModifier: getMclKeyCode considers only MCL_ROLE_STANDARD
     * entries, getMclVoiceKeyCode only MCL_ROLE_VOICE ones, and MCL_ROLE_SPECIAL entries match
     * neither.
     */
    public static final int MCL_ROLE_STANDARD = 	    0x0000;
    public static final int MCL_ROLE_VOICE = 	        0x8024;
    public static final int MCL_ROLE_SPECIAL = 	        0x8025;
    /**
     * Each of these values equals the character code stored in one voice entry in buildMcls, so
     * passing it to getMclVoiceKeyCode yields that entry's key; for example 65 is 'A', giving
     * "VA", and 62 is '>', giving "V>".
     */
    public static final int MCL_KEYCODE_SAY_AGAIN = 	65;
    public static final int MCL_KEYCODE_TTS_SLOWER = 	60;
    public static final int MCL_KEYCODE_TTS_FASTER= 	62;
    public static final int MCL_KEYCODE_PAUSE_ENGINE = 	80;
    public static final int MCL_KEYCODE_TOGGLESTATE_ENGINE = 	84;
    public static final int MCL_KEYCODE_RESUME_ENGINE = 	82;
    public static final int MCL_KEYCODE_TRAIN_SCREEN =	83;
    public static final int MCL_KEYCODE_SPEECHOUT_ON = 	49;
    public static final int MCL_KEYCODE_SPEECHOUT_OFF = 48;
    public static final int MCL_KEYCODE_VOLUME_UP = 	43;
    public static final int MCL_KEYCODE_VOLUME_DOWN = 	45;
    public static final int MCL_KEYCODE_WAVE_RECORD = 	76;
    public static final int MCL_KEYCODE_NOISE_SAMPLE = 	78;
    public static final int MCL_KEYCODE_SPEECHIN_ON =   69;
    public static final int MCL_KEYCODE_SPEECHIN_OFF =  68;
    public static final int MCL_KEYCODE_TRAIN_FIELD = 	70;
    public static final int MCL_KEYCODE_FIELD_VALUE =   86;
    public static final int MCL_KEYCODE_FIELD_WORD=     87;
    public static final int MCL_KEYCODE_USER_PREFERENCES=     79;
    /**
     * Key codes for the "P1" and "P2" entries built in buildSpecials, both with no modifier and
     * the standard role.
     */
    public static final int P1_KEY = 0x021b; 
    public static final int P2_KEY = 0x021c; 

	static {
        // Runs after keyCodesMap is initialized because static initializers execute in textual
        // order; moving this block above the field declaration would make every build method fail
        // on a null map. The builders use distinct keys, so no put here replaces an earlier one.
        buildAlpha();
        buildNumeric();
        buildFunctions();
        buildSpecials();
        buildMcls();
    }

    /**
     * Returns the key code of the forward lookup, or 0 when getCodeAndModifier returns null; for
     * example "Ab" gives KeyEvent.KEYCODE_B.
     */
    public static int getKeyCode(String sysCodeStr) {
          CodeAndModifier cm = getCodeAndModifier(sysCodeStr);
          return cm != null ? cm.getKeyCode() : 0;
    }

    /**
     * Returns the stored meta bits, or 0 both for unknown strings and for entries built without
     * modifiers such as "Ab"; "^A" gives META_CTRL_ON | META_SHIFT_ON.
     */
    public static int getModifier(String sysCodeStr) {
          CodeAndModifier cm = getCodeAndModifier(sysCodeStr);
          return cm != null ? cm.getModifier() : 0;
    }

    /**
    * Reverse map sysCodeStr to Android AS keyCode and modifier
    *
    * @param sysCodeStr sysCodeStr of the key
    * @return the code and modifier, or null if the key is unknown
    */
    public static CodeAndModifier getCodeAndModifier(String sysCodeStr) {

        // A hit returns the shared instance from the map, so callers see the same object each
        // time; a null sysCodeStr makes ConcurrentHashMap.get throw NullPointerException before
        // any fallback is tried.
        CodeAndModifier cm = keyCodesMap.get(sysCodeStr);
        if (cm != null) {
            return cm;
        }
        
        // In case it isn't in keyCodeMaps, try building a code with the AS mapping
        // Translate, say, Af to f, etc
        if ((sysCodeStr.length() == 2) && (sysCodeStr.startsWith("A"))) {
            // Only a two-character string whose first character is "A" reaches here, so "A!"
            // yields '!'; other unknown strings such as "Q!" fall straight through to null.
            char sysCodeChr = sysCodeStr.charAt(1);
            // getEvents returns the sequence of key events needed to type the character, which may
            // include separate modifier key presses, or null when this map cannot produce the
            // character.
            KeyEvent[] keyEvents = keyCharacterMap.getEvents(new char[]{sysCodeChr});
            if (keyEvents != null) {
                for (KeyEvent keyEvent : keyEvents) {
                    // Takes the first event whose Unicode character is the requested one, which
                    // passes over events such as a bare shift press; that event's modifier flags
                    // become the stored modifier.
                    if ((char) keyEvent.getUnicodeChar() == sysCodeChr) {
                        cm = new CodeAndModifier(keyEvent);
                        // Caching makes the derived entry permanent for the life of the class:
                        // later forward lookups hit the map directly, and because the entry has
                        // the standard role, getMclKeyCode can return this string from then on.
                        keyCodesMap.put(sysCodeStr, cm);
                        return cm;
                    }
                }
            }
        }
        //There are no code or modifier
        return null;
    }

    /**
     * Passes the event's modifier state through; the two-argument overload tests only its ctrl,
     * alt and shift bits.
     */
    public static String getMclKeyCode(KeyEvent event) {
        return getMclKeyCode (event.getKeyCode(), event.getModifiers());
    }
    /**
    * Map keyCode and modifiers to mclInterface sysCodeStr
    *
    * @param keyCode Android AS keyCode
    * @param modifiers Android modifiers: ctrl,alt,shift, others...
    * @return sysCodeStr The sysCodeStr for the given key, including modifiers
    */
    public static String getMclKeyCode(int keyCode, int modifiers) {
        // Only these three bits are compared, so other meta bits in modifiers do not prevent a
        // match, but each of the three must agree exactly: shift with KEYCODE_1 matches neither
        // "N1" nor "^1".
        boolean ctrl = (modifiers & KeyEvent.META_CTRL_ON) != 0;
        boolean alt =  (modifiers & KeyEvent.META_ALT_ON) != 0;
        boolean shft =  (modifiers & KeyEvent.META_SHIFT_ON) != 0;

        // Folds numeric keypad operators onto their main-keyboard codes, so KEYCODE_NUMPAD_ADD
        // with no modifiers returns "A+" instead of "??".
        keyCode = KeyCodeMapper. TranslateNumPad(keyCode);	


        // Linear scan over every entry, including any cached by the fallback; the first match in
        // the map's iteration order wins.
        for (Map.Entry<String, CodeAndModifier> entry : keyCodesMap.entrySet()) {
            // Voice and special entries store character codes or small integers that may coincide
            // with real Android key codes, so they are skipped here to keep them out of keyboard
            // matches.
            if (entry.getValue().getRole() != MCL_ROLE_STANDARD) {
                continue;
            }
            if ((keyCode == entry.getValue().getKeyCode()) &&
                (ctrl == entry.getValue().hasCTRL()) &&
                (alt == entry.getValue().hasALT()) &&
                (shft == entry.getValue().hasSHIFT()))
            {
                // Returns the map key itself, for example "^c" for KEYCODE_C with META_CTRL_ON.
                return entry.getKey(); 
            }
        }

        //There are no code or modifier
        return "??";
    }
    /**
     * Matches only voice-role entries and compares the key code alone, ignoring modifiers; passing
     * MCL_KEYCODE_TTS_SLOWER (60, the code of '<') returns "V<".
     */
    public static String getMclVoiceKeyCode(int key) {
    	 for (Map.Entry<String, CodeAndModifier> entry : keyCodesMap.entrySet()) {
             if (entry.getValue().getRole() == MCL_ROLE_VOICE) {
                 if (key == entry.getValue().getKeyCode()) {
                     return entry.getKey(); 
                 }
             }
         }
    	// The same "??" result as getMclKeyCode, returned for any code not stored in a voice
    	// entry, including the special-role codes 1 to 6.
    	return "??";
    }


    /**
     * Letter entries follow four patterns: "A" plus a lowercase letter is the bare key, "A" plus
     * an uppercase letter is the key with modifier 1, "^" plus a lowercase letter is ctrl, and "^"
     * plus an uppercase letter is ctrl with shift.
     */
    private static void buildAlpha(){
		keyCodesMap.put("Aa", new CodeAndModifier(KeyEvent.KEYCODE_A, 0));
		keyCodesMap.put("Ab", new CodeAndModifier(KeyEvent.KEYCODE_B, 0));
		keyCodesMap.put("Ac", new CodeAndModifier(KeyEvent.KEYCODE_C, 0));
		keyCodesMap.put("Ad", new CodeAndModifier(KeyEvent.KEYCODE_D, 0));
		keyCodesMap.put("Ae", new CodeAndModifier(KeyEvent.KEYCODE_E, 0));
		keyCodesMap.put("Af", new CodeAndModifier(KeyEvent.KEYCODE_F, 0));
		keyCodesMap.put("Ag", new CodeAndModifier(KeyEvent.KEYCODE_G, 0));
		keyCodesMap.put("Ah", new CodeAndModifier(KeyEvent.KEYCODE_H, 0));
		keyCodesMap.put("Ai", new CodeAndModifier(KeyEvent.KEYCODE_I, 0));
		keyCodesMap.put("Aj", new CodeAndModifier(KeyEvent.KEYCODE_J, 0));
		keyCodesMap.put("Ak", new CodeAndModifier(KeyEvent.KEYCODE_K, 0));
		keyCodesMap.put("Al", new CodeAndModifier(KeyEvent.KEYCODE_L, 0));
		keyCodesMap.put("Am", new CodeAndModifier(KeyEvent.KEYCODE_M, 0));
		keyCodesMap.put("An", new CodeAndModifier(KeyEvent.KEYCODE_N, 0));
		keyCodesMap.put("Ao", new CodeAndModifier(KeyEvent.KEYCODE_O, 0));
		keyCodesMap.put("Ap", new CodeAndModifier(KeyEvent.KEYCODE_P, 0));
		keyCodesMap.put("Aq", new CodeAndModifier(KeyEvent.KEYCODE_Q, 0));
		keyCodesMap.put("Ar", new CodeAndModifier(KeyEvent.KEYCODE_R, 0));
		keyCodesMap.put("As", new CodeAndModifier(KeyEvent.KEYCODE_S, 0));
		keyCodesMap.put("At", new CodeAndModifier(KeyEvent.KEYCODE_T, 0));
		keyCodesMap.put("Au", new CodeAndModifier(KeyEvent.KEYCODE_U, 0));
		keyCodesMap.put("Av", new CodeAndModifier(KeyEvent.KEYCODE_V, 0));
		keyCodesMap.put("Aw", new CodeAndModifier(KeyEvent.KEYCODE_W, 0));
		keyCodesMap.put("Ax", new CodeAndModifier(KeyEvent.KEYCODE_X, 0));
		keyCodesMap.put("Ay", new CodeAndModifier(KeyEvent.KEYCODE_Y, 0));
		keyCodesMap.put("Az", new CodeAndModifier(KeyEvent.KEYCODE_Z, 0));

		// Modifier 1 is the META_SHIFT_ON bit that hasSHIFT tests, so getMclKeyCode(KEYCODE_A,
		// META_SHIFT_ON) returns "AA".
		keyCodesMap.put("AA", new CodeAndModifier(KeyEvent.KEYCODE_A, 1));
		keyCodesMap.put("AB", new CodeAndModifier(KeyEvent.KEYCODE_B, 1));
		keyCodesMap.put("AC", new CodeAndModifier(KeyEvent.KEYCODE_C, 1));
		keyCodesMap.put("AD", new CodeAndModifier(KeyEvent.KEYCODE_D, 1));
		keyCodesMap.put("AE", new CodeAndModifier(KeyEvent.KEYCODE_E, 1));
		keyCodesMap.put("AF", new CodeAndModifier(KeyEvent.KEYCODE_F, 1));
		keyCodesMap.put("AG", new CodeAndModifier(KeyEvent.KEYCODE_G, 1));
		keyCodesMap.put("AH", new CodeAndModifier(KeyEvent.KEYCODE_H, 1));
		keyCodesMap.put("AI", new CodeAndModifier(KeyEvent.KEYCODE_I, 1));
		keyCodesMap.put("AJ", new CodeAndModifier(KeyEvent.KEYCODE_J, 1));
		keyCodesMap.put("AK", new CodeAndModifier(KeyEvent.KEYCODE_K, 1));
		keyCodesMap.put("AL", new CodeAndModifier(KeyEvent.KEYCODE_L, 1));
		keyCodesMap.put("AM", new CodeAndModifier(KeyEvent.KEYCODE_M, 1));
		keyCodesMap.put("AN", new CodeAndModifier(KeyEvent.KEYCODE_N, 1));
		keyCodesMap.put("AO", new CodeAndModifier(KeyEvent.KEYCODE_O, 1));
		keyCodesMap.put("AP", new CodeAndModifier(KeyEvent.KEYCODE_P, 1));
		keyCodesMap.put("AQ", new CodeAndModifier(KeyEvent.KEYCODE_Q, 1));
		keyCodesMap.put("AR", new CodeAndModifier(KeyEvent.KEYCODE_R, 1));
		keyCodesMap.put("AS", new CodeAndModifier(KeyEvent.KEYCODE_S, 1));
		keyCodesMap.put("AT", new CodeAndModifier(KeyEvent.KEYCODE_T, 1));
		keyCodesMap.put("AU", new CodeAndModifier(KeyEvent.KEYCODE_U, 1));
		keyCodesMap.put("AV", new CodeAndModifier(KeyEvent.KEYCODE_V, 1));
		keyCodesMap.put("AW", new CodeAndModifier(KeyEvent.KEYCODE_W, 1));
		keyCodesMap.put("AX", new CodeAndModifier(KeyEvent.KEYCODE_X, 1));
		keyCodesMap.put("AY", new CodeAndModifier(KeyEvent.KEYCODE_Y, 1));
		keyCodesMap.put("AZ", new CodeAndModifier(KeyEvent.KEYCODE_Z, 1));

		// Ctrl-only letters; a lowercase second character means no shift, in contrast to the
		// uppercase "^A" group, which adds shift.
		keyCodesMap.put("^a", new CodeAndModifier(KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^b", new CodeAndModifier(KeyEvent.KEYCODE_B, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^c", new CodeAndModifier(KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^d", new CodeAndModifier(KeyEvent.KEYCODE_D, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^e", new CodeAndModifier(KeyEvent.KEYCODE_E, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^f", new CodeAndModifier(KeyEvent.KEYCODE_F, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^g", new CodeAndModifier(KeyEvent.KEYCODE_G, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^h", new CodeAndModifier(KeyEvent.KEYCODE_H, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^i", new CodeAndModifier(KeyEvent.KEYCODE_I, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^j", new CodeAndModifier(KeyEvent.KEYCODE_J, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^k", new CodeAndModifier(KeyEvent.KEYCODE_K, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^l", new CodeAndModifier(KeyEvent.KEYCODE_L, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^m", new CodeAndModifier(KeyEvent.KEYCODE_M, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^n", new CodeAndModifier(KeyEvent.KEYCODE_N, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^o", new CodeAndModifier(KeyEvent.KEYCODE_O, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^p", new CodeAndModifier(KeyEvent.KEYCODE_P, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^q", new CodeAndModifier(KeyEvent.KEYCODE_Q, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^r", new CodeAndModifier(KeyEvent.KEYCODE_R, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^s", new CodeAndModifier(KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^t", new CodeAndModifier(KeyEvent.KEYCODE_T, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^u", new CodeAndModifier(KeyEvent.KEYCODE_U, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^v", new CodeAndModifier(KeyEvent.KEYCODE_V, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^w", new CodeAndModifier(KeyEvent.KEYCODE_W, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^x", new CodeAndModifier(KeyEvent.KEYCODE_X, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^y", new CodeAndModifier(KeyEvent.KEYCODE_Y, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^z", new CodeAndModifier(KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON));
		//-----
		keyCodesMap.put("^A", new CodeAndModifier(KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^B", new CodeAndModifier(KeyEvent.KEYCODE_B, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^C", new CodeAndModifier(KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^D", new CodeAndModifier(KeyEvent.KEYCODE_D, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^E", new CodeAndModifier(KeyEvent.KEYCODE_E, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^F", new CodeAndModifier(KeyEvent.KEYCODE_F, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^G", new CodeAndModifier(KeyEvent.KEYCODE_G, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^H", new CodeAndModifier(KeyEvent.KEYCODE_H, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^I", new CodeAndModifier(KeyEvent.KEYCODE_I, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^J", new CodeAndModifier(KeyEvent.KEYCODE_J, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^K", new CodeAndModifier(KeyEvent.KEYCODE_K, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^L", new CodeAndModifier(KeyEvent.KEYCODE_L, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^M", new CodeAndModifier(KeyEvent.KEYCODE_M, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^N", new CodeAndModifier(KeyEvent.KEYCODE_N, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^O", new CodeAndModifier(KeyEvent.KEYCODE_O, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^P", new CodeAndModifier(KeyEvent.KEYCODE_P, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^Q", new CodeAndModifier(KeyEvent.KEYCODE_Q, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^R", new CodeAndModifier(KeyEvent.KEYCODE_R, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^S", new CodeAndModifier(KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^T", new CodeAndModifier(KeyEvent.KEYCODE_T, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^U", new CodeAndModifier(KeyEvent.KEYCODE_U, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^V", new CodeAndModifier(KeyEvent.KEYCODE_V, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^W", new CodeAndModifier(KeyEvent.KEYCODE_W, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^X", new CodeAndModifier(KeyEvent.KEYCODE_X, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^Y", new CodeAndModifier(KeyEvent.KEYCODE_Y, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("^Z", new CodeAndModifier(KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		
	}
	
	/**
	 * Digit keys exist only bare ("N0") and with ctrl ("^0"); shifted and alt combinations have no
	 * built entry and map back to "??" unless the fallback has cached one.
	 */
	private static void buildNumeric(){
		keyCodesMap.put("N0", new CodeAndModifier(KeyEvent.KEYCODE_0, 0));
		keyCodesMap.put("N1", new CodeAndModifier(KeyEvent.KEYCODE_1, 0));
		keyCodesMap.put("N2", new CodeAndModifier(KeyEvent.KEYCODE_2, 0));
		keyCodesMap.put("N3", new CodeAndModifier(KeyEvent.KEYCODE_3, 0));
		keyCodesMap.put("N4", new CodeAndModifier(KeyEvent.KEYCODE_4, 0));
		keyCodesMap.put("N5", new CodeAndModifier(KeyEvent.KEYCODE_5, 0));
		keyCodesMap.put("N6", new CodeAndModifier(KeyEvent.KEYCODE_6, 0));
		keyCodesMap.put("N7", new CodeAndModifier(KeyEvent.KEYCODE_7, 0));
		keyCodesMap.put("N8", new CodeAndModifier(KeyEvent.KEYCODE_8, 0));
		keyCodesMap.put("N9", new CodeAndModifier(KeyEvent.KEYCODE_9, 0));
		keyCodesMap.put("^0", new CodeAndModifier(KeyEvent.KEYCODE_0, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^1", new CodeAndModifier(KeyEvent.KEYCODE_1, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^2", new CodeAndModifier(KeyEvent.KEYCODE_2, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^3", new CodeAndModifier(KeyEvent.KEYCODE_3, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^4", new CodeAndModifier(KeyEvent.KEYCODE_4, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^5", new CodeAndModifier(KeyEvent.KEYCODE_5, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^6", new CodeAndModifier(KeyEvent.KEYCODE_6, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^7", new CodeAndModifier(KeyEvent.KEYCODE_7, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^8", new CodeAndModifier(KeyEvent.KEYCODE_8, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("^9", new CodeAndModifier(KeyEvent.KEYCODE_9, KeyEvent.META_CTRL_ON));
	}
	
	/**
	 * Function keys use three prefixes, "F" for the bare key, "C" for ctrl and "S" for shift, all
	 * with the same digit numbering, so "C0" is ctrl+F10 and "S9" is shift+F9; F11 and F12 have no
	 * entries.
	 */
	private static void buildFunctions(){
		// Index 0 stands for KEYCODE_F10
		keyCodesMap.put("F0", new CodeAndModifier(KeyEvent.KEYCODE_F10, 0));
		keyCodesMap.put("F1", new CodeAndModifier(KeyEvent.KEYCODE_F1, 0));
		keyCodesMap.put("F2", new CodeAndModifier(KeyEvent.KEYCODE_F2, 0));
		keyCodesMap.put("F3", new CodeAndModifier(KeyEvent.KEYCODE_F3, 0));
		keyCodesMap.put("F4", new CodeAndModifier(KeyEvent.KEYCODE_F4, 0));
		keyCodesMap.put("F5", new CodeAndModifier(KeyEvent.KEYCODE_F5, 0));
		keyCodesMap.put("F6", new CodeAndModifier(KeyEvent.KEYCODE_F6, 0));
		keyCodesMap.put("F7", new CodeAndModifier(KeyEvent.KEYCODE_F7, 0));
		keyCodesMap.put("F8", new CodeAndModifier(KeyEvent.KEYCODE_F8, 0));
		keyCodesMap.put("F9", new CodeAndModifier(KeyEvent.KEYCODE_F9, 0));
		
		// Ctrl variants use "C" plus a digit, because "^0" to "^9" already mean ctrl with the
		// number-row digits, which have different key codes.
		keyCodesMap.put("C0", new CodeAndModifier(KeyEvent.KEYCODE_F10, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("C1", new CodeAndModifier(KeyEvent.KEYCODE_F1, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("C2", new CodeAndModifier(KeyEvent.KEYCODE_F2, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("C3", new CodeAndModifier(KeyEvent.KEYCODE_F3, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("C4", new CodeAndModifier(KeyEvent.KEYCODE_F4, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("C5", new CodeAndModifier(KeyEvent.KEYCODE_F5, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("C6", new CodeAndModifier(KeyEvent.KEYCODE_F6, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("C7", new CodeAndModifier(KeyEvent.KEYCODE_F7, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("C8", new CodeAndModifier(KeyEvent.KEYCODE_F8, KeyEvent.META_CTRL_ON));
		keyCodesMap.put("C9", new CodeAndModifier(KeyEvent.KEYCODE_F9, KeyEvent.META_CTRL_ON));
		
		keyCodesMap.put("S0", new CodeAndModifier(KeyEvent.KEYCODE_F10, KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("S1", new CodeAndModifier(KeyEvent.KEYCODE_F1, KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("S2", new CodeAndModifier(KeyEvent.KEYCODE_F2, KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("S3", new CodeAndModifier(KeyEvent.KEYCODE_F3, KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("S4", new CodeAndModifier(KeyEvent.KEYCODE_F4, KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("S5", new CodeAndModifier(KeyEvent.KEYCODE_F5, KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("S6", new CodeAndModifier(KeyEvent.KEYCODE_F6, KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("S7", new CodeAndModifier(KeyEvent.KEYCODE_F7, KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("S8", new CodeAndModifier(KeyEvent.KEYCODE_F8, KeyEvent.META_SHIFT_ON));
		keyCodesMap.put("S9", new CodeAndModifier(KeyEvent.KEYCODE_F9, KeyEvent.META_SHIFT_ON));

	}
	
	/**
	 * Punctuation, navigation and device keys, all with no modifier and the standard role, so
	 * getMclKeyCode can produce each of them.
	 */
	private static void buildSpecials(){
		// TranslateNumPad folds numeric keypad operators onto these codes before any reverse
		// lookup.
		keyCodesMap.put("A+", new CodeAndModifier(KeyEvent.KEYCODE_PLUS, 0));
		keyCodesMap.put("A-", new CodeAndModifier(KeyEvent.KEYCODE_MINUS, 0));
		keyCodesMap.put("A*", new CodeAndModifier(KeyEvent.KEYCODE_STAR, 0));
		keyCodesMap.put("A/", new CodeAndModifier(KeyEvent.KEYCODE_SLASH, 0));
		keyCodesMap.put("A.", new CodeAndModifier(KeyEvent.KEYCODE_PERIOD, 0));
		keyCodesMap.put("A;", new CodeAndModifier(KeyEvent.KEYCODE_SEMICOLON, 0));
		keyCodesMap.put("A,", new CodeAndModifier(KeyEvent.KEYCODE_COMMA, 0));
		keyCodesMap.put("A[", new CodeAndModifier(KeyEvent.KEYCODE_LEFT_BRACKET, 0));
		keyCodesMap.put("A]", new CodeAndModifier(KeyEvent.KEYCODE_RIGHT_BRACKET, 0));
		keyCodesMap.put("A'", new CodeAndModifier(KeyEvent.KEYCODE_APOSTROPHE, 0));
		keyCodesMap.put("A\\", new CodeAndModifier(KeyEvent.KEYCODE_BACKSLASH, 0));
		keyCodesMap.put("A@", new CodeAndModifier(KeyEvent.KEYCODE_AT, 0));
		// KEYCODE_SPACE is stored under both "A " and "SP": forward lookups of either string work,
		// but a reverse lookup returns one of the two depending on map iteration order.
		keyCodesMap.put("A ", new CodeAndModifier(KeyEvent.KEYCODE_SPACE, 0));
		keyCodesMap.put("EN", new CodeAndModifier(KeyEvent.KEYCODE_ENTER, 0));
		keyCodesMap.put("BS", new CodeAndModifier(KeyEvent.KEYCODE_DEL, 0));
		keyCodesMap.put("CL", new CodeAndModifier(KeyEvent.KEYCODE_ESCAPE, 0));
		keyCodesMap.put("SP", new CodeAndModifier(KeyEvent.KEYCODE_SPACE, 0));
		keyCodesMap.put("UP", new CodeAndModifier(KeyEvent.KEYCODE_DPAD_UP, 0));
		keyCodesMap.put("DW", new CodeAndModifier(KeyEvent.KEYCODE_DPAD_DOWN, 0));
		keyCodesMap.put("LF", new CodeAndModifier(KeyEvent.KEYCODE_DPAD_LEFT, 0));
		keyCodesMap.put("RG", new CodeAndModifier(KeyEvent.KEYCODE_DPAD_RIGHT, 0));
		keyCodesMap.put("PU", new CodeAndModifier(KeyEvent.KEYCODE_PAGE_UP, 0));
		keyCodesMap.put("PD", new CodeAndModifier(KeyEvent.KEYCODE_PAGE_DOWN, 0));
		keyCodesMap.put("TB", new CodeAndModifier(KeyEvent.KEYCODE_TAB, 0));
		// These two use the class's own constants rather than KeyEvent codes; they still carry the
		// standard role and take part in reverse lookup.
		keyCodesMap.put("TG", new CodeAndModifier(MCL_TG_KEYCODE, 0));
		keyCodesMap.put("IP", new CodeAndModifier(MCL_SIP_KEYCODE, 0));
		keyCodesMap.put("HM", new CodeAndModifier(KeyEvent.KEYCODE_MOVE_HOME, 0));
		keyCodesMap.put("ED", new CodeAndModifier(KeyEvent.KEYCODE_MOVE_END, 0));
		keyCodesMap.put("BK", new CodeAndModifier(KeyEvent.KEYCODE_BACK, 0));
		keyCodesMap.put("MN", new CodeAndModifier(KeyEvent.KEYCODE_MENU, 0));
		keyCodesMap.put("W+", new CodeAndModifier(KeyEvent.KEYCODE_VOLUME_UP, 0));
		keyCodesMap.put("W-", new CodeAndModifier(KeyEvent.KEYCODE_VOLUME_DOWN, 0));
		keyCodesMap.put("L1", new CodeAndModifier(KeyEvent.KEYCODE_BUTTON_L1, 0));
		keyCodesMap.put("L2", new CodeAndModifier(KeyEvent.KEYCODE_BUTTON_L2, 0));
		keyCodesMap.put("DC", new CodeAndModifier(KeyEvent.KEYCODE_DPAD_CENTER, 0));
		keyCodesMap.put("P1", new CodeAndModifier(P1_KEY, 0)); 
 		keyCodesMap.put("P2", new CodeAndModifier(P2_KEY, 0));
 
  }

	/**
	 * Non-keyboard entries: voice entries store a character as their code and are found by
	 * getMclVoiceKeyCode, while special entries store 1 to 6 and are reachable only by forward
	 * lookup.
	 */
	private static void buildMcls(){

		// controller voice callout keys
		keyCodesMap.put("V0", new CodeAndModifier('0', 0, MCL_ROLE_VOICE));
		keyCodesMap.put("V1", new CodeAndModifier('1', 0, MCL_ROLE_VOICE));
		keyCodesMap.put("V+", new CodeAndModifier('+', 0, MCL_ROLE_VOICE));
		keyCodesMap.put("V-", new CodeAndModifier('-', 0, MCL_ROLE_VOICE));
		keyCodesMap.put("VN", new CodeAndModifier('N', 0, MCL_ROLE_VOICE));
		keyCodesMap.put("VS", new CodeAndModifier('S', 0, MCL_ROLE_VOICE));
		keyCodesMap.put("VF", new CodeAndModifier('F', 0, MCL_ROLE_VOICE));
		keyCodesMap.put("VW", new CodeAndModifier('W', 0, MCL_ROLE_VOICE));
		keyCodesMap.put("VV", new CodeAndModifier('V', 0, MCL_ROLE_VOICE));
		keyCodesMap.put("VA", new CodeAndModifier('A', 0, MCL_ROLE_VOICE));
		keyCodesMap.put("VP", new CodeAndModifier('P', 0, MCL_ROLE_VOICE));
		keyCodesMap.put("VR", new CodeAndModifier('R', 0, MCL_ROLE_VOICE));
		keyCodesMap.put("VO", new CodeAndModifier('O', 0, MCL_ROLE_VOICE));
		keyCodesMap.put("VE", new CodeAndModifier('E', 0, MCL_ROLE_VOICE));
		keyCodesMap.put("VD", new CodeAndModifier('D', 0, MCL_ROLE_VOICE));
		keyCodesMap.put("VL", new CodeAndModifier('L', 0, MCL_ROLE_VOICE));
		keyCodesMap.put("VT", new CodeAndModifier('T', 0, MCL_ROLE_VOICE));
		keyCodesMap.put("V>", new CodeAndModifier('>', 0, MCL_ROLE_VOICE));
		keyCodesMap.put("V<", new CodeAndModifier('<', 0, MCL_ROLE_VOICE));
		
		// controller special keyboard keys, Xnnn do not represent real keyboard mappings
		keyCodesMap.put("X1", new CodeAndModifier(1, 0, MCL_ROLE_SPECIAL));
		keyCodesMap.put("X2", new CodeAndModifier(2, 0, MCL_ROLE_SPECIAL));
		keyCodesMap.put("X3", new CodeAndModifier(3, 0, MCL_ROLE_SPECIAL));
		keyCodesMap.put("X4", new CodeAndModifier(4, 0, MCL_ROLE_SPECIAL));
		keyCodesMap.put("X5", new CodeAndModifier(5, 0, MCL_ROLE_SPECIAL));
		keyCodesMap.put("X6", new CodeAndModifier(6, 0, MCL_ROLE_SPECIAL));
		
	}
	/**
	 * Maps numeric keypad operator codes to their main-keyboard equivalents and returns any other
	 * code unchanged; keypad digits are not in the switch, and no entry built here uses a keypad
	 * digit code.
	 */
	public static int TranslateNumPad(int keyCode) {
		switch (keyCode) {
		case	KeyEvent.KEYCODE_NUMPAD_DIVIDE	    :			 keyCode = KeyEvent.KEYCODE_SLASH; break;
		case	KeyEvent.KEYCODE_NUMPAD_MULTIPLY	:			 keyCode = KeyEvent.KEYCODE_STAR; break;
		case	KeyEvent.KEYCODE_NUMPAD_SUBTRACT	:			 keyCode = KeyEvent.KEYCODE_MINUS; break;
		case	KeyEvent.KEYCODE_NUMPAD_ADD 	    :			 keyCode = KeyEvent.KEYCODE_PLUS; break;
		case	KeyEvent.KEYCODE_NUMPAD_DOT	        :			 keyCode = KeyEvent.KEYCODE_PERIOD; break;
		case	KeyEvent.KEYCODE_NUMPAD_COMMA	    :		     keyCode = KeyEvent.KEYCODE_COMMA; break;
		case	KeyEvent.KEYCODE_NUMPAD_ENTER	    :			 keyCode= KeyEvent.KEYCODE_ENTER; break;
		// KEYCODE_EQUALS has no built entry, so keypad equals still yields "??" unless the
		// fallback has cached an entry with that code.
		case	KeyEvent.KEYCODE_NUMPAD_EQUALS	    :			 keyCode = KeyEvent.KEYCODE_EQUALS; break;
		}
		return keyCode;
	  }

	/**
     * The state equivalent of KeyEvent. Stores code, modifier and role
     */
    public static class CodeAndModifier {
        
        /**
         * An Android key code for standard entries, but a character code for voice entries and a
         * small integer for special ones.
         */
        private int keyCode;
        private int modifier;
        /**
         * Defaults to the standard role for the two-argument and KeyEvent constructors, which
         * makes those instances visible to getMclKeyCode.
         */
        private int role = MCL_ROLE_STANDARD;

        public CodeAndModifier(int keyCode, int modifier) {
            this.keyCode = keyCode;
            this.modifier = modifier;        
        }
        /**
         * Only buildMcls uses this form, to set the voice or special role.
         */
        public CodeAndModifier(int keyCode, int modifier, int role) {
            this.keyCode = keyCode;
            this.modifier = modifier;  
            this.role = role;
        }
        
        /**
         * Used by the fallback in getCodeAndModifier; copies the event's key code and modifier
         * flags and leaves the role standard.
         */
        public CodeAndModifier(KeyEvent keyEvent) {
            this.keyCode = keyEvent.getKeyCode();
            this.modifier = keyEvent.getModifiers();      
        }

        public int getKeyCode() {
            return keyCode;
        }

        public int getModifier() {
            return modifier;
        }
        
        /**
         * Each has-method tests one meta bit, so an entry with both ctrl and shift reports true
         * for both; getMclKeyCode compares these three results with the incoming flags.
         */
        public boolean hasCTRL() {
            return (modifier & KeyEvent.META_CTRL_ON) != 0;
        }
        
        public boolean hasALT() {
            return (modifier & KeyEvent.META_ALT_ON) != 0;
        }

        public boolean hasSHIFT() {
            return (modifier & KeyEvent.META_SHIFT_ON) != 0;
        }

        public int getRole() {
        	return role;
        }

        
    }

}
