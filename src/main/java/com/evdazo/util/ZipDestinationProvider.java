package com.evdazo.util;

import java.io.File;

/**
 * <p>
 * This interface can be implemented to provide the destination of each file,
 * when unzipping.
 * </p>
 * 
 */
public interface ZipDestinationProvider
{

   /**
    * Returns the parent file of the file currently reading.
    * @param name the name of the file currently reading
    * @return the parent file
    */
   File getDestination(String name);

}
