/*
 * Pairs a native lock handle with an in-process registry keyed by location, so that only one
 * thread at a time holds locks for a given location. AddRef records the calling thread and adds
 * this lock to that location's list. If the list's first entry belongs to another thread, the lock
 * closes itself and throws IOException. close removes the lock from the registry through Release,
 * frees the native handle, and zeroes it so later calls do nothing.
 */
package com.evdazo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MclLocationLock implements AutoCloseable {
    private static Map<String, List<MclLocationLock>> m_locationsLocked =
            new HashMap<String, List<MclLocationLock>>();

    public MclLocationLock(long peer) {
        m_Peer = peer;
    }

    @Override
    public void close() {
        if (m_Peer != 0) {
            Release();
            this.close(m_Peer);
            m_Peer = 0;
        }
    }

    public void AddRef(String location) throws IOException {
        m_ThreadId = Thread.currentThread().getId();

        synchronized (m_locationsLocked)
        {
            List<MclLocationLock> lst;
            if(!m_locationsLocked.containsKey(location)){
                lst = new ArrayList<MclLocationLock>();
                m_locationsLocked.put(location, lst);
            }
            else {
                lst = m_locationsLocked.get(location);
                // Only the first entry's thread is compared: thread 7 may add many locks to a
                // location that thread 7 opened, while thread 9 is refused until every lock there
                // is closed and the entry is dropped.
                if (lst.get(0).m_ThreadId != m_ThreadId) {
                    close();
                    throw new IOException(location + " is virtually locked");
                }
            }
            lst.add(this);
        }
    }
    private void Release(){
        synchronized (m_locationsLocked)
        {
            Iterator<Map.Entry<String, List<MclLocationLock>>> it = m_locationsLocked.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<MclLocationLock>> entry = it.next();
                if(entry.getValue().remove(this))
                {
                    if(entry.getValue().isEmpty())
                        it.remove();
                    break;
                }
            }
        }
    }
    private long m_ThreadId;

    private native void close(long p);

    // Members...
    private long m_Peer;
}
