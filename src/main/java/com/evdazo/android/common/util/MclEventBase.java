/*
 * Describes one script event binding: its name, an upper-cased type, the MclCall to run, and
 * optional hotkey, timeout and re-arm settings. Each instance takes the next number from a shared
 * counter as its id, and a name wrapped in braces yields an action target. setHotkeyCode turns a
 * hotkey string into a key code and modifier, or into one of two wildcard kinds, and match then
 * tests a KeyEvent against that setting.
 */
package com.evdazo.android.common.util;

import android.view.KeyEvent;

import com.evdazo.MclCall;

import java.util.Locale;

public class MclEventBase {
    public static final String TYPE_PREFIX_CELLBTN = "CELLBTN_";
    public static final String TYPE_CHANGE = "CHANGE";
    public static final String TYPE_RFID = "RFID";
    public static final String TYPE_NFC = "NFC";
    public static final String TYPE_SCANNER = "SCANNER";
    public static final String TYPE_READY = "READY";
    public static final String TYPE_HOTKEY = "HOTKEY";
    public static final String TYPE_IDLE = "IDLE";
    public static final String TYPE_WEB_PREFIX = "WEB_";
    public static final String TYPE_WEBCRASH = "WEBCRASH";
    public static final String TYPE_SCHEME = "SCHEME";
    public static final String TYPE_WEBERROR = "WEBERROR";
    public static final String TYPE_WEBRESERROR = "WEBRESERROR";
    public static final String TYPE_SSLERROR = "SSLERROR";
    public static final String TYPE_TOUCH = "TOUCH";
    public static final String TYPE_VALIDATE = "VALIDATE";
    public static final String TYPE_PREVALIDATE = "PREVALIDATE";
    public static final String TYPE_IOTRIGGER = "IOTRIGGER";
    public static final String TYPE_CLICK = "CLICK";
    public static final String TYPE_GOTFOCUS = "GOTFOCUS";
    /**
     * Shared by all instances; each constructor takes the current value and increments it, so the
     * first event created gets id 1.
     */
    private static int eventCounter = 1;
    private final String name;
    private final String type;
    private MclCall call;
    private boolean rearm = false;
    private int id;
    private int keyCode;
    private int modifier;
    private String hotkeyCode;
    private long timeout;
    private String actionTarget;
    private boolean purgeable = true;
    private KeyCodeType keyCodeType = KeyCodeType.Normal;

    public MclEventBase(String name, String type, MclCall call) {
        this.name = name;
        // Upper-casing with an English locale makes a type given as "change" equal TYPE_CHANGE; a
        // null type throws NullPointerException.
        this.type = type.toUpperCase(Locale.ENGLISH);
        this.call = call;


        this.id = eventCounter++;
        // Example: "{Submit}" gives action target "Submit"; "{}" does not match because .+ needs
        // one character, so the target stays null.
        if (name.matches("^\\{.+\\}$")) {
            this.actionTarget = name.substring(1, name.length() - 1);
        }
    }

    public void setNotPurgeable() {
        this.purgeable = false;
    }

    public boolean isPurgeable() {
        return purgeable;
    }

    public KeyCodeType getKeyCodeType() {
        return keyCodeType;
    }

    /**
     * Any type containing a colon counts as an IO trigger, independent of TYPE_IOTRIGGER.
     */
    public boolean isIOTrigger() {
        return type.contains(":");
    }

    /**
     * The first argument goes in front of the name and the whole result is upper-cased, e.g.
     * buildType("CELLBTN_", "ok") gives "CELLBTN_OK".
     */
    public static String buildType(String suffix, String name) {
        String res = suffix + name;
        return res.toUpperCase(Locale.ENGLISH);
    }

    public boolean isRearm() {
        return rearm;
    }

    public void setRearm(boolean rearm) {
        this.rearm = rearm;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String getName() {
        return name;
    }

    public boolean isGoto() {
        return name.startsWith("_G");
    }

    public boolean isValidate() {
        return TYPE_VALIDATE.equals(getType());
    }

    public MclCall getCall() {
        return call;
    }

    public String getActionTarget() {
        return actionTarget;
    }

    /**
     * modifier stays 0 until setHotkeyCode sets it, so these three checks are false before that.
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

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    /**
     * Checks run in order: AnyKey matches every event; for F1 to F10 AnyFunctionKey matches any of
     * them, otherwise key code, Ctrl, Alt and Shift must all equal. For every other key Shift is
     * not compared. F11 falls into the last branch even for AnyFunctionKey, so it matches only by
     * exact key code.
     */
    public boolean match(KeyEvent event) {
        boolean ctrl = (event.getModifiers() & KeyEvent.META_CTRL_ON) != 0;
        boolean alt = (event.getModifiers() & KeyEvent.META_ALT_ON) != 0;
        boolean shift = (event.getModifiers() & KeyEvent.META_SHIFT_ON) != 0;

        int keyCode = KeyCodeMapper.TranslateNumPad(event.getKeyCode());

        if (keyCodeType == KeyCodeType.AnyKey) {
            return true;
        }
        else if (keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F10) {
            // Function keys
            if (keyCodeType == KeyCodeType.AnyFunctionKey) {
                return true;
            }
            else {
                return this.keyCode == keyCode && ctrl == hasCTRL() && alt == hasALT() && shift == hasSHIFT();
            }
        }
        else {
            return this.keyCode == keyCode && ctrl == hasCTRL() && alt == hasALT();
        }
    }

    public String getHotkeyCode() {
        return hotkeyCode;
    }

    /**
     * "**" and "F*" only set the wildcard kind; any other string sets key code and modifier but
     * leaves keyCodeType as it was. A null code stores null and changes nothing else.
     */
    public void setHotkeyCode(String keyCode) {
        this.hotkeyCode = keyCode;
        if (keyCode != null) {
            if (keyCode.equals("**")) {
                keyCodeType = KeyCodeType.AnyKey;
            }
            else if (keyCode.equals("F*")) {
                keyCodeType = KeyCodeType.AnyFunctionKey;
            }
            else {
                this.keyCode = KeyCodeMapper.getKeyCode(keyCode);
                this.modifier = KeyCodeMapper.getModifier(keyCode);
            }
        }

    }

    public enum KeyCodeType {
        Normal,
        AnyFunctionKey,
        AnyKey
    }
}
