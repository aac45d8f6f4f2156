package com.evdazo;

public class MclDynamicParameter
{
    private long m_Peer;

    public MclDynamicParameter(long peer)
    {
        m_Peer = peer;
    }
}
