/*
 * Reads the parameters of a native function call through a handle, each accessor coming in an
 * index form and a key form that forward to matching native methods. Index forms add startIndex
 * before the native call, and Count subtracts it, so a view made by subFunctionParams shares the
 * same native parameters but numbers them from a later position. Key forms ignore startIndex.
 * asParcelableInstruction reads every visible parameter as a string and packs them into a
 * ParcelableInstruction.
 */
package com.evdazo;

import com.evdazo.android.commons.extensions.v1.InstructionParam;
import com.evdazo.android.commons.extensions.v1.ParcelableInstruction;

public class MclFunctionParams
{
	/**
	 * Offset into the native parameter list: it is added to every index and subtracted from Count.
	 * It is 0 unless set, as subFunctionParams does; with startIndex 2 and five native parameters,
	 * Count gives 3 and index 0 reads native parameter 2.
	 */
	protected int startIndex = 0;
	/**
	 * Native handle, shared by this object and every view made from it by subFunctionParams.
	 */
	private long     m_Peer;

	public MclFunctionParams( long peer )
	{
		m_Peer = peer;
	}
	public long Count()
	{
		// If startIndex is larger than the native count, the result is negative; with startIndex 4
		// and two native parameters it is -2.
		return Count( m_Peer ) - startIndex;
	}
	public boolean IsEmpty( long index )
	{
		return IsEmpty( m_Peer, index + startIndex );
	}
	public boolean IsEmpty( String key )
	{
		// Key lookups go straight to the native side; startIndex plays no part in them.
		return IsEmpty( m_Peer, key );
	}
	public char GetParamAsByte( long index, char _default )
	{
		return GetParamAsByte( m_Peer, index + startIndex, _default );
	}
	public char GetParamAsByte( String key, char _default )
	{
		return GetParamAsByte( m_Peer, key, _default );
	}
	public boolean GetParamAsBool( long index, boolean _default )
	{
		return GetParamAsBool( m_Peer, index + startIndex, _default );
	}
	public boolean GetParamAsBool( String key, boolean _default )
	{
		return GetParamAsBool( m_Peer, key, _default );
	}
	public TriState GetParamAsTristate( long index, TriState _default )
	{
		return GetParamAsTristate( m_Peer, index + startIndex, _default );
	}
	public TriState GetParamAsTristate( String key, TriState _default )
	{
		return GetParamAsTristate( m_Peer, key, _default );
	}
	public double GetParamAsDouble( long index, double _default )
	{
		return GetParamAsDouble( m_Peer, index + startIndex, _default );
	}
	public double GetParamAsDouble( String key, double _default )
	{
		return GetParamAsDouble( m_Peer, key, _default );
	}
	public long GetParamAsLong( long index, long _default )
	{
		return GetParamAsLong( m_Peer, index + startIndex, _default );
	}
	public long GetParamAsLong( String key, long _default )
	{
		return GetParamAsLong( m_Peer, key, _default );
	}
	public long GetParamAsUnsignedLong( long index, long _default )
	{
		return GetParamAsLong( m_Peer, index + startIndex, _default );
	}
	public long GetParamAsUnsignedLong( String key, long _default )
	{
		return GetParamAsLong( m_Peer, key, _default );
	}
	public String GetParamAsIMclString( long index, String _default )
	{
		return GetParamAsIMclString( m_Peer, index + startIndex, _default );
	}
	public String GetParamAsIMclString( String key, String _default )
	{
		return GetParamAsIMclString( m_Peer, key, _default );
	}
	public MclVariable GetParamAsIMclVariable( long index )
	{
		return GetParamAsIMclVariable( m_Peer, index + startIndex );
	}
	public MclVariable GetParamAsIMclVariable( String key )
	{
		return GetParamAsIMclVariable( m_Peer, key );
	}
	public MclDynamicVariable GetParamAsIMclDynamicVariable( long index, boolean searchLocal )
	{
		return GetParamAsIMclDynamicVariable( m_Peer, index + startIndex, searchLocal );
	}
	public MclDynamicVariable GetParamAsIMclDynamicVariable( String key, boolean searchLocal )
	{
		return GetParamAsIMclDynamicVariable( m_Peer, key, searchLocal );
	}
	public MclDynamicParameter GetDynamicParameter( long index )
	{
		return GetDynamicParameter( m_Peer, index + startIndex );
	}
	public MclDynamicParameter GetDynamicParameter( String key )
	{
		return GetDynamicParameter( m_Peer, key );
	}
	/**
	 * filePath is handed to the native call along with the index; the shorter overloads below pass
	 * null in its place.
	 */
	public String GetParamAsFilename( long index, boolean completePath, String subPath, StringBuffer filePath )
	{
		return GetParamAsFilename( m_Peer, index + startIndex, completePath, subPath, filePath );
	}
	public String GetParamAsFilename( String key, boolean completePath, String subPath, StringBuffer filePath )
	{
		return GetParamAsFilename( m_Peer, key, completePath, subPath, filePath );
	}
	public String GetParamAsFilename( long index, boolean completePath, String subPath )
	{
		// Same as the four-argument form, but passes null for filePath.
		return GetParamAsFilename( m_Peer, index + startIndex, completePath, subPath, null );
	}
	public String GetParamAsFilename( String key, boolean completePath, String subPath )
	{
		return GetParamAsFilename( m_Peer, key, completePath, subPath, null );
	}
	public String GetParamAsFilename( long index, boolean completePath )
	{
		// Passes null for both subPath and filePath.
		return GetParamAsFilename( m_Peer, index + startIndex, completePath, null, null );
	}
	public String GetParamAsFilename( String key, boolean completePath )
	{
		return GetParamAsFilename( m_Peer, key, completePath, null, null );
	}
	public MclRawData GetParamAsIMclRawData( long index )
	{
		return GetParamAsIMclRawData( m_Peer, index + startIndex );
	}
	public MclRawData GetParamAsIMclRawData( String key )
	{
		return GetParamAsIMclRawData( m_Peer, key );
	}
	
	/**
	 * Returns the raw handle; views made by subFunctionParams return the same value.
	 */
	public long getPeer() {
		return m_Peer;
	}
	

	/**
	 * @param startIndex : The first index of the new MclFunctionParams
	 */
	public MclFunctionParams subFunctionParams(final int startIndex) {
		// The new view shares m_Peer, so both read the same native parameters. startIndex is set,
		// not added, so it counts from the start of the native list: calling subFunctionParams(1)
		// on a view whose startIndex is 2 gives startIndex 1, not 3.
		MclFunctionParams functionParams = new MclFunctionParams(m_Peer);
		functionParams.startIndex = startIndex;
		return functionParams;
	}
	
	public ParcelableInstruction asParcelableInstruction() {
		// The array is sized from Count, narrowed to int, so it holds only the parameters visible
		// from startIndex onward.
		InstructionParam[] params = new InstructionParam[(int) Count()];
		for (int i = 0; i < Count(); i++) {
			// i is relative to this view, and GetParamAsIMclString adds startIndex to it; a
			// parameter the native side cannot supply becomes the empty-string default.
			params[i] = new InstructionParam(this.GetParamAsIMclString(i, ""));
		}
		
		return new ParcelableInstruction(params);
	}

	private native long Count( long peer );
	private native boolean IsEmpty( long peer, long index );
	private native boolean IsEmpty( long peer, String key );
	private native char GetParamAsByte( long peer, long index, char _default );
	private native char GetParamAsByte( long peer, String key, char _default );
	private native boolean GetParamAsBool( long peer, long index, boolean _default );
	private native boolean GetParamAsBool( long peer, String key, boolean _default );
	private native TriState GetParamAsTristate( long peer, long index, TriState _default );
	private native TriState GetParamAsTristate( long peer, String key, TriState _default );
	private native double GetParamAsDouble( long peer, long index, double _default );
	private native double GetParamAsDouble( long peer, String key, double _default );
	private native long GetParamAsLong( long peer, long index, long _default );
	private native long GetParamAsLong( long peer, String key, long _default );
	private native long GetParamAsUnsignedLong( long peer, long index, long _default );
	private native long GetParamAsUnsignedLong( long peer, String key, long _default );
	private native String GetParamAsIMclString( long peer, long index, String  _default );
	private native String GetParamAsIMclString( long peer, String key, String  _default );
	private native MclVariable GetParamAsIMclVariable( long peer, long index );
	private native MclVariable GetParamAsIMclVariable( long peer, String key );
	private native MclDynamicVariable GetParamAsIMclDynamicVariable( long peer, long index, boolean searchLocal );
	private native MclDynamicVariable GetParamAsIMclDynamicVariable( long peer, String key, boolean searchLocal );
	private native MclDynamicParameter GetDynamicParameter( long peer, long index );
	private native MclDynamicParameter GetDynamicParameter( long peer, String key );
	private native String GetParamAsFilename( long peer, long index, boolean completePath, String subPath, StringBuffer filePath );
	private native String GetParamAsFilename( long peer, String key, boolean completePath, String subPath, StringBuffer filePath );
	private native MclRawData GetParamAsIMclRawData( long peer, long index );
	private native MclRawData GetParamAsIMclRawData( long peer, String key );
}
