/*
 * Holds one reusable key-down KeyEvent for each letter, digit, arithmetic operator, the period and
 * backspace, all built once when the class loads, for callers to send through a
 * BaseInputConnection. Parentheses have no public field and go through leftParen and rightParen
 * instead. These choose their events by the running SDK level: the numpad parenthesis key from
 * Honeycomb on, and before that the 9 or 0 key wrapped between a left-shift down and up. Every
 * field is static and final, so each call sends the same event objects again.
 */
package com.bradetec.functionsploter3d;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

/**
 * Silences lint about the numpad parenthesis key codes, which are newer API; their int values are
 * inlined at compile time, and the SDK checks below decide whether they are sent.
 */
@SuppressLint("InlinedApi")
public class Key {
    /**
     * Package-private like the other shared events, so classes in this package send these
     * instances directly; each holds only a key-down action.
     */
    static final KeyEvent DEL = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
    static final KeyEvent A = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_A);
    static final KeyEvent B = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_B);
    static final KeyEvent C = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_C);
    static final KeyEvent D = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_D);
    static final KeyEvent E = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_E);
    static final KeyEvent F = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_F);
    static final KeyEvent G = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_G);
    static final KeyEvent H = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_H);
    static final KeyEvent I = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_I);
    static final KeyEvent J = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_J);
    static final KeyEvent K = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_K);
    static final KeyEvent L = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_L);
    static final KeyEvent M = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_M);
    static final KeyEvent N = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_N);
    static final KeyEvent O = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_O);
    static final KeyEvent P = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_P);
    static final KeyEvent Q = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_Q);
    static final KeyEvent R = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_R);
    static final KeyEvent S = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_S);
    static final KeyEvent T = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_T);
    static final KeyEvent U = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_U);
    static final KeyEvent V = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_V);
    static final KeyEvent W = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_W);
    static final KeyEvent X = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_X);
    static final KeyEvent Y = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_Y);
    static final KeyEvent Z = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_Z);

    /**
     * n0 to n9 carry the digit key codes 0 to 9; n9 and n0 are also reused by the parenthesis
     * fallback.
     */
    static final KeyEvent n0 = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_0);
    static final KeyEvent n1 = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_1);
    static final KeyEvent n2 = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_2);
    static final KeyEvent n3 = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_3);
    static final KeyEvent n4= new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_4);
    static final KeyEvent n5 = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_5);
    static final KeyEvent n6 = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_6);
    static final KeyEvent n7 = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_7);
    static final KeyEvent n8 = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_8);
    static final KeyEvent n9 = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_9);
    /**
     * s, r, m and d carry the plus, minus, star and slash key codes, in that order.
     */
    static final KeyEvent s = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_PLUS);
    static final KeyEvent r = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MINUS);
    static final KeyEvent m = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_STAR);
    static final KeyEvent d = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_SLASH);
    // Shift+9 and Shift+0 give the parentheses where the numpad key codes are unavailable
    private final static KeyEvent pl2 = n9;
    /**
     * pl2 and pr2 are the same objects as n9 and n0, not copies, so the fallback sends the digit
     * events themselves.
     */
    private final static KeyEvent pr2 = n0;
    /**
     * Only sent when the SDK check in leftParen or rightParen passes.
     */
    private final static KeyEvent pl = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_NUMPAD_LEFT_PAREN);
    private final static KeyEvent pr = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN);
    static final KeyEvent dot = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_PERIOD);
    /**
     * Sent as a down and up pair around the digit, so the digit is read as shifted.
     */
    private final static KeyEvent shift = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_SHIFT_LEFT);
    private final static KeyEvent noShift = new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_SHIFT_LEFT);
    /**
     * Sends either one event or three events in a fixed order, with nothing returned to the
     * caller.
     */
    public static void leftParen(BaseInputConnection bic){
        // Example: with SDK_INT at Honeycomb or higher, only pl is sent; below it, the order is
        // shift down, 9 down, shift up.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
            bic.sendKeyEvent(pl);
        }else{

            // Shift must go down before the digit, or the 9 arrives unshifted.
            bic.sendKeyEvent(shift);
            bic.sendKeyEvent(pl2);
            bic.sendKeyEvent(noShift);
        }
    }
    /**
     * Mirrors leftParen with 0 in place of 9. On older versions no key-up is ever sent for the 0
     * event.
     */
    public static void rightParen(BaseInputConnection bic){
        // Same split as leftParen: pr alone at or above Honeycomb.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
            bic.sendKeyEvent(pr);
        }else{
            bic.sendKeyEvent(shift);
            bic.sendKeyEvent(pr2);
            // Releases the modifier so that later key events are not read as shifted.
            bic.sendKeyEvent(noShift);
        }
    }
}
