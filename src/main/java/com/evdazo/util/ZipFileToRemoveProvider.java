package com.evdazo.util;

/**
 * <p>
 * This interface can be implemented to filter a list of file, before unziping.
 * </p>
 * 
 */
public interface ZipFileToRemoveProvider
{

   /**
    * Returns <code>true</code> if the file must be ignored (i.e. not extract from
    * zip/jar)
    * 
    * @param fileName
    *           the filename to check
    * @return true if the file must be removed
    */
   boolean getMustRemove(String fileName);

}
