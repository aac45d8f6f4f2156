/*
 * Wraps a native formula that can be evaluated until released. Both methods are synchronized on
 * the same object, so Evaluate never overlaps Release. Once released, Evaluate returns an empty
 * string without touching the native handle.
 */
package com.evdazo;

public class MclPublishedFormula {
    MclPublishedFormula(long peer)
    {
        m_Peer = peer;
    }

    public synchronized void Release() {
        released = true;
        Release(m_Peer);
    }

    public synchronized String Evaluate(IFormulaIndexedValue formulaIndexedValue) {
        if (released)
            return "";

        return Evaluate(m_Peer, formulaIndexedValue);
    }

    /*
     *
     *
     *  JNI
     *
     *
     */

    private native void Release(long p);

    private native String Evaluate(long p, IFormulaIndexedValue formulaIndexedValue);

    // Members...
    private long m_Peer;
    private volatile boolean released = false;

}
