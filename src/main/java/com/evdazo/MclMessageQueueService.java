/*
 * Looks up a message queue by channel name, forwarding the name and the stored native handle to
 * native code, which returns the MclMessageQueue.
 */
package com.evdazo;

public class MclMessageQueueService {
    MclMessageQueueService(long peer)
    {
        m_Peer = peer;
    }

    public MclMessageQueue GetQueue(String channel) {

        return GetQueue(m_Peer, channel);
    }

    /*
     *
     *
     *  JNI
     *
     *
     */

    private native MclMessageQueue GetQueue(long p, String channel);

    // Members...
    private long m_Peer;
}
