/*
 * Wraps a native message queue; the constructor is private, so Java code outside this class cannot
 * create one. Dequeue passes the timeout through, and RemoveMessage hands the MclMessage object
 * itself to native code.
 */
package com.evdazo;

public class MclMessageQueue {
    private MclMessageQueue(long m_Peer)
    {
        this.m_Peer = m_Peer;
    }

    public MclMessage Dequeue(long timeout) {

        return Dequeue(m_Peer, timeout);
    }

    public void RemoveMessage(MclMessage mclMessage) {

        RemoveMessage(m_Peer, mclMessage);
    }

    /*
         *
         *
         *  JNI
         *
         *
         */

    private native MclMessage Dequeue(long p, long timeout);

    private native void RemoveMessage(long p, MclMessage lpMessage);


    // Members...
    private long m_Peer;
}
