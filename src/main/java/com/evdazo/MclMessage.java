/*
 * Java handle for a native message: every method forwards to its native counterpart together with
 * the handle passed to the constructor, which is never reassigned. Attribute and attachment counts
 * come back as long, while GetAttribute and GetAttachment take an int index. AddAttribute,
 * AddAttachment and SetTtl report success as a boolean. Release is forwarded like the other calls,
 * and the handle field stays as it was.
 */
package com.evdazo;

public class MclMessage {
    MclMessage(long m_Peer)
    {
        this.m_Peer = m_Peer;
    }

    public void Release() {

        Release(m_Peer);
    }

    public MclRawData GetData() {

        return GetData(m_Peer);
    }

    public String GetId() {

        return GetId(m_Peer);
    }

    public boolean SetTtl(long ttl) {

        return SetTtl(m_Peer, ttl);
    }

    public boolean AddAttribute(String attribute) {

        return AddAttribute(m_Peer, attribute);
    }

    public long Attributes() {

        return Attributes(m_Peer);
    }

    public String GetAttribute(int nIndex) {

        return GetAttribute(m_Peer, nIndex);
    }

    public boolean AddAttachment(String attachment) {

        return AddAttachment(m_Peer, attachment);
    }

    public long Attachments() {

        return Attachments(m_Peer);
    }

    public String GetAttachment(int nIndex) {

        return GetAttachment(m_Peer, nIndex);
    }

    /*
         *
         *
         *  JNI
         *
         *
         */

    private native void Release(long p);

    private native MclRawData GetData(long p);

    private native String GetId(long p);

    private native boolean SetTtl(long p, long ttl);

    private native boolean AddAttribute(long p, String attribute);

    private native long Attributes(long p);

    private native String GetAttribute(long p, int nIndex);

    private native boolean AddAttachment(long p, String attachment);

    private native long Attachments(long p);

    private native String GetAttachment(long p, int nIndex);


    // Members...
    private long m_Peer;
}
