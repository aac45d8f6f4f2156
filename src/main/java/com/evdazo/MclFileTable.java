/*
 * Wraps a native record table reached through a handle: each public method forwards to a private
 * native method of the same name, always passing the same handle, so calls such as Open,
 * MoveFirst, MoveNext, AddRecord, SetColumn and Commit act on one native table. Release is the
 * only method with Java-side logic, which makes sure the native release runs at most once.
 */
package com.evdazo;

import java.util.concurrent.atomic.AtomicBoolean;

public class MclFileTable  {
   /**
    * Native handle supplied by the package-private constructor; it is never reassigned, so every
    * native call in this object targets the same table.
    */
   private long      m_Peer;
   /**
    * Records whether Release has already run; set once and never reset, so a released object
    * cannot be released again.
    */
   private AtomicBoolean isReleased;
    
   MclFileTable( long peer )
   {
	  isReleased = new AtomicBoolean(false);
      m_Peer     = peer;
   }
   
   public boolean Open()
   {
      return Open( m_Peer );
   };
   public void Done()
   {
      Done( m_Peer );
   }
   public synchronized void Release() {
      // getAndSet returns the old value, so only the first caller sees false and reaches the
      // native release; every later call finds true and does nothing, which keeps the handle from
      // being released twice.
      if(!isReleased.getAndSet(true))  {
         Release( m_Peer );
      }
   }
   public void Lock()
   {
      Lock( m_Peer );
   }
   public void Unlock()
   {
      Unlock( m_Peer );
   }
   public boolean AddRecord()
   {
      return AddRecord( m_Peer );
   }
   public boolean Commit() 
   {
      return Commit( m_Peer );
   }
   public boolean SetColumn( int column, String value )
   {
      return SetColumn( m_Peer, column, value );
   }
   public boolean MoveFirst()
   {
      return MoveFirst( m_Peer );
   }
   public boolean MoveNext()
   {
      return MoveNext( m_Peer );
   }
   public boolean MoveToRecord( long recordNumber )
   {
      return MoveToRecord( m_Peer, recordNumber );
   }
   /**
    * The fragmented flag is passed through unchanged; this wrapper gives it no meaning of its own.
    */
   public long GetRecordNumber( boolean fragmented )
   {
      return GetRecordNumber( m_Peer, fragmented );
   }
   public long GetNbColumns()
   {
      return GetNbColumns( m_Peer );
   }
   public String GetColumn( int column )
   {
      return GetColumn( m_Peer, column );
   }
   public long GetNumberOfRecords()
   {
      return GetNumberOfRecords( m_Peer );
   }

   private native boolean Open( long peer);
   private native boolean AddRecord( long peer );
   private native boolean Commit( long peer );
   private native void    Release( long peer );
   private native void    Lock( long peer );
   private native void    Unlock( long peer );
   private native void    Done( long peer );
   private native boolean SetColumn( long peer, int column, String value );
   private native boolean MoveFirst( long peer );
   private native boolean MoveNext( long peer );
   private native boolean MoveToRecord( long peer, long recordNumber );
   private native long    GetRecordNumber( long peer, boolean fragmented );
   private native long    GetNbColumns( long peer );
   private native String  GetColumn( long peer, int column );
   private native long    GetNumberOfRecords( long peer );
   
}
