package com.evdazo.util;

/**
 * Interface implemented by components whose sub threads must be stopped on
 * request.
 * 
 *
 */
public interface SubThreadTerminator
{
   /**
    * Terminate all related subThreads.
    */
   void terminate();
}
