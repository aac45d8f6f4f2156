package com.evdazo.util;

/**
 * This class contains simple utility functions that extend on
 * the basic String operations.
 * 
 *
 */
public abstract class StringUtil
{
	/**
	 * Returns true if the specified string value is null or
	 * contains only whitespace (i.e., "" after trimming). 
	 * 
	 * @param value The string value to test.
	 * @return True if the string value is null or blank.
	 */
	public static boolean isEmpty(String value)
	{
		// trim() drops every character up to and including the space, so a string of tabs or line
		// breaks also counts as empty.
		return value == null || value.trim().length() == 0;
	}
	/**
	 * This method returns true if the specified <code>value</code>
	 * can be parsed as a long.
	 * 
	 * @param value The value to check.
	 * @return True if the value is a number.
	 */
	public static boolean isNumber(String value)
	{
	   // Long.valueOf() accepts only a decimal integer in long range with no surrounding spaces;
	   // "1.5", " 7" and null all give false.
	   try
	   {
	      Long.valueOf(value);
	      return true;
	   }
	   catch (NumberFormatException err)
	   {
	      return false;
	   }
	}
	/**
	 * This method will remove any surrounding quotation marks (") it
	 * finds on the string in which this method was called.
	 * 
	 * @param value The value to check.
	 * @return The value with the quotes removed, or the original value.
	 */
	public static String removeSurroundingQuotes(String value)
	{
	   String result = value;
	   // The length check stops a lone quote character, which both starts and ends with a quote,
	   // from being cut to an invalid range. Only one pair is removed: ""a"" becomes "a".
	   if (value != null && value.length() > 1 && 
	       value.startsWith("\"") && value.endsWith("\""))
	   {
	      //need to strip the quotes off
	      result = value.substring(1,value.length()-1);
	   }
	   return result;
	}
	
	/**
	 * Returns the first index in the value specified where the key appears
	 * in the value buffer or -1 if the key was not found in the buffer.
	 * 
	 * <p>This method uses the Knuth-Morris-Pratt search algorithm, and is
	 * suitable for locating both "text" and "binary" values in a primitive
	 * "byte" buffer.</p>
	 * 
	 * @param value The value to search.
	 * @param key The value to search for.
	 * @return The first index in the value where the key begins, or -1
	 * if it could not be found.
	 */
	public static int indexOf(byte[] value, byte[] key)
	{
		// The key must hold at least one byte; an empty key leaves key[0] out of range once the
		// loop reads a byte.
		int[] table = computeFailure(key);
		if (value.length==0)
			return -1;

	    // j counts how many leading bytes of key currently match the bytes ending at value[i].
	    int j = 0;
	    for (int i = 0; i < value.length; i++) {
	      // On a mismatch, fall back to the longest shorter prefix that is also a suffix of the
	      // matched part, instead of rescanning value.
	      while (j > 0 && key[j] != value[i]) {
	        j = table[j - 1];
	      }
	      if (key[j] == value[i]) {
	        j++;
	      }
	      if (j == key.length) {
	        // i is the last byte of the match, so the start is i - key.length + 1; searching
	        // "abcab" for "cab" ends at i = 4 and returns 2.
	        return i - key.length + 1;
	      }
	    }
	    return -1;
	}

	/**
	 * Returns the first index in the value specified where the key appears
	 * in the value buffer or -1 if the key was not found in the buffer.
	 * 
	 * <p>This method uses the Knuth-Morris-Pratt search algorithm, and is
	 * suitable for locating both "text" and "binary" values in a primitive
	 * "byte" buffer.</p>
	 * 
	 * @param value The value to search.
	 * @param key The value to search for.
	 * @param startOffset where to start searching in the array 
	 * @return The first index in the value where the key begins, or -1
	 * if it could not be found.
	 */
	public static int indexOf(byte[] value, byte[] key, int startOffset)
	{
		int[] table = computeFailure(key);
		if (value.length==0)
			return -1;

	    int j = 0;
	    // The returned index is still counted from the start of value, not from startOffset; an
	    // offset at or beyond the end returns -1.
	    for (int i = startOffset; i < value.length; i++) {
	      while (j > 0 && key[j] != value[i]) {
	        j = table[j - 1];
	      }
	      if (key[j] == value[i]) {
	        j++;
	      }
	      if (j == key.length) {
	        return i - key.length + 1;
	      }
	    }
	    return -1;
	}

	/**
	 * Computes the failure mapping for the key value.
	 * @param key The key value.
	 * @return The failure mapping table, used in binary searches.
	 */
	private static int[] computeFailure(byte[] key)
	{
		// table[i] is the length of the longest proper prefix of key that also ends at key[i]; for
		// "abab" it is {0, 0, 1, 2}.
		int[] table = new int[key.length];
	    int j = 0;
	    for (int i = 1; i < key.length; i++) {
	      while (j > 0 && key[j] != key[i]) {
	        j = table[j - 1];
	      }
	      if (key[j] == key[i]) {
	        j++;
	      }
	      table[i] = j;
	    }
	    return table;
	}

	
    /**
     * endIndex is exclusive; a null array gives null and an empty or reversed range gives "".
     * Indexes outside the array throw. Null elements add nothing between separators, so {"a",
     * null, "b"} with ',' gives "a,,b".
     */
    public static String join(Object[] array, char separator, int beginIndex, int endIndex) {
        if (array == null) {
            return null;
        }
        int noOfItems = (endIndex - beginIndex);
        if (noOfItems <= 0) {
            return "";
        }
        // Sixteen characters per item is only an initial capacity; the builder grows as needed.
        StringBuilder buf = new StringBuilder(noOfItems * 16);
        for (int i = beginIndex; i < endIndex; i++) {
            if (i > beginIndex) {
                buf.append(separator);
            }
            if (array[i] != null) {
                buf.append(array[i]);
            }
        }
        return buf.toString();
    }

    public static String join(long[] array, char separator, int beginIndex, int endIndex) {
        if (array == null) {
            return null;
        }
        int noOfItems = (endIndex - beginIndex);
        if (noOfItems <= 0) {
            return "";
        }
        StringBuilder buf = new StringBuilder(noOfItems * 16);
        for (int i = beginIndex; i < endIndex; i++){
            if (i > beginIndex) {
                buf.append(separator);
            }
            buf.append(array[i]);
        }
        return buf.toString();
    }

    public static String join(int[] array, char separator, int beginIndex, int endIndex) {
        if (array == null) {
            return null;
        }
        int noOfItems = (endIndex - beginIndex);
        if (noOfItems <= 0) {
            return "";
        }
        StringBuilder buf = new StringBuilder(noOfItems * 16);
        for (int i = beginIndex; i < endIndex; i++) {
            if (i > beginIndex) {
                buf.append(separator);
            }
            buf.append(array[i]);
        }
        return buf.toString();
    }

    /**
     * Bytes are written as signed decimals, so (byte) 0xFF appears as -1.
     */
    public static String join(byte[] array, char separator, int beginIndex, int endIndex) {
        if (array == null) {
            return null;
        }
        int noOfItems = (endIndex - beginIndex);
        if (noOfItems <= 0) {
            return "";
        }
        StringBuilder buf = new StringBuilder(noOfItems * 16);
        for (int i = beginIndex; i < endIndex; i++) {
            if (i > beginIndex) {
                buf.append(separator);
            }
            buf.append(array[i]);
        }
        return buf.toString();
    }

    /**
     * Each char is appended as itself, so {'a', 'b'} with '-' gives "a-b".
     */
    public static String join(char[] array, char separator, int beginIndex, int endIndex) {
        if (array == null) {
            return null;
        }
        int noOfItems = (endIndex - beginIndex);
        if (noOfItems <= 0) {
            return "";
        }
        StringBuilder buf = new StringBuilder(noOfItems * 16);
        for (int i = beginIndex; i < endIndex; i++) {
            if (i > beginIndex) {
                buf.append(separator);
            }
            buf.append(array[i]);
        }
        return buf.toString();
    }

    public static String join(short[] array, char separator, int beginIndex, int endIndex) {
        if (array == null) {
            return null;
        }
        int noOfItems = (endIndex - beginIndex);
        if (noOfItems <= 0) {
            return "";
        }
        StringBuilder buf = new StringBuilder(noOfItems * 16);
        for (int i = beginIndex; i < endIndex; i++) {
            if (i > beginIndex) {
                buf.append(separator);
            }
            buf.append(array[i]);
        }
        return buf.toString();
    }

    public static String join(double[] array, char separator, int beginIndex, int endIndex) {
        if (array == null) {
            return null;
        }
        int noOfItems = (endIndex - beginIndex);
        if (noOfItems <= 0) {
            return "";
        }
        StringBuilder buf = new StringBuilder(noOfItems * 16);
        for (int i = beginIndex; i < endIndex; i++) {
            if (i > beginIndex) {
                buf.append(separator);
            }
            buf.append(array[i]);
        }
        return buf.toString();
    }

    public static String join(float[] array, char separator, int beginIndex, int endIndex) {
        if (array == null) {
            return null;
        }
        int noOfItems = (endIndex - beginIndex);
        if (noOfItems <= 0) {
            return "";
        }
        StringBuilder buf = new StringBuilder(noOfItems * 16);
        for (int i = beginIndex; i < endIndex; i++) {
            if (i > beginIndex) {
                buf.append(separator);
            }
            buf.append(array[i]);
        }
        return buf.toString();
    }

    public static String join(boolean[] array, char separator, int beginIndex, int endIndex) {
      if (array == null) {
          return null;
      }
      int noOfItems = (endIndex - beginIndex);
      if (noOfItems <= 0) {
          return "";
      }
      StringBuilder buf = new StringBuilder(noOfItems * 16);
      for (int i = beginIndex; i < endIndex; i++) {
          if (i > beginIndex) {
              buf.append(separator);
          }
          // Booleans are written as Y or N, so {true, false} with ',' gives "Y,N".
          buf.append(array[i] ? "Y":"N");
      }
      return buf.toString();
  }
    
    /**
     * Similar to equals, this method will compare 2 strings.  It will return true if the
     * strings are 'not' the same.
     * @param strX left side comparision string
     * @param strY right side comparison string
     * @return <i>true</i> if strings are not the same, <i>false</i> otherwise (i.e., if 
     * strings are the same)
     */
    public static boolean notSame(String strX, String strY) {
       boolean			result = true;
       
       // Null-safe inverse of equals(): two nulls are the same, and one null differs from any
       // string.
       if (strX == null)
          //if both are null, they are the same
          result = (strY == null)? false:true;
       else
       {
          if (strY == null)
             //if one is null then it's != 
             result = true;
          else
          {
             //else use equals against that which is not null
             result= !strX.equals(strY);
          }
       }
       return result;
    }
}
