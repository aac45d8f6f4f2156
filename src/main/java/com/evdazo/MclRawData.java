/*
 * Wraps a native byte buffer: each method forwards to native code with the handle from the
 * constructor, which getPeer returns boxed as a Long. Get returns the whole buffer or a range
 * given by offset and length, GetAt returns one byte, and GetLength returns the size as a long.
 */
package com.evdazo;

public class MclRawData {
    public Long getPeer() { return m_Peer; }
    MclRawData(long peer)
    {
        m_Peer = peer;
    }

    public long GetLength() {

        return GetLength(m_Peer);
    }

    public byte[] Get() {

        return Get(m_Peer);
    }

    public byte[] Get(long nOffset, long nLen) {

        return Get(m_Peer, nOffset, nLen);
    }

    public byte GetAt(long index) {

        return GetAt(m_Peer, index);
    }

    public void Release() {

        Release(m_Peer);
    }

    /*
     *
     *
     *  JNI
     *
     *
     */

    private native long GetLength(long p);

    private native byte[] Get(long p);

    private native byte[] Get(long p, long nOffset, long nLen);

    private native byte GetAt(long p, long index);

    private native void Release(long p);

    // Members...
    protected long m_Peer;
}
