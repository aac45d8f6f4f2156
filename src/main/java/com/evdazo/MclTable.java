/*
 * Wraps a native table. It reads cell values by row and column and maps row indices in both
 * directions. It finds rows by column against an index or an MclPublishedFormula. It also reports
 * the selected row, the update flag and the row count, exposes Lock, Trylock and Unlock, and
 * attaches or detaches watchers. Every call forwards m_Peer to a native function.
 */
package com.evdazo;

public class MclTable
{
	private long m_Peer;

	private native String ColumnName(long peer, long column);
	private native void Release(long peer);
	private native String GetCellValue(long peer, long row, long column);
	private native long GetRowIndex(long peer, long rowIndex);
	private native long GetRowFromIndex(long peer, long rowIndex);
	private native long GetCellRow(long peer, long rowIndex, String column);
	/**
	 * Overload of GetCellRow chosen by the type of the second argument, a formula instead of a row
	 * index.
	 */
	private native long GetCellRow(long peer, MclPublishedFormula formula, String column);
	private native long SelectedRow(long peer);
	private native boolean Trylock(long peer);

	private native void Lock(long peer);
	private native void Unlock(long peer);
	private native long GetCount(long peer);
	private native boolean Updated(long peer);
	private native void Attach(long peer, IMclTableWatcher watcher);
	private native void Detach(long peer, IMclTableWatcher watcher);

	MclTable(long peer)
	{
		m_Peer = peer;
	}

	/**
	 * Passes the handle to native Release. The Java field keeps its value afterwards.
	 */
	public void Release()
	{
		Release(m_Peer);
	}

	/**
	 * Row and column are long indices passed unchanged to native code.
	 */
	public String GetCellValue(long row, long column)
	{
		return GetCellValue(m_Peer, row, column);
	}

	/**
	 * Forwards to GetRowIndex, so it returns the same value as calling GetRowIndex(row) directly.
	 */
	public long getRecordNumberForIndex(long row)
	{
		return GetRowIndex(row);
	}
	
	public long GetRowIndex(long row)
	{
		return GetRowIndex(m_Peer, row);
	}

	/**
	 * Forwards to GetRowFromIndex, the reverse mapping of getRecordNumberForIndex.
	 */
	public long getIndexForRecordNumber(long row)
	{
		return GetRowFromIndex(row);
	}
	
	public long GetRowFromIndex(long row)
	{
		return GetRowFromIndex(m_Peer, row);
	}

	public long GetCellRow(long index, String column)
	{
		return GetCellRow(m_Peer, index, column);
	}

	/**
	 * Java overload resolution picks this form when the first argument is an MclPublishedFormula,
	 * and the index form when it is a long.
	 */
	public long GetCellRow(MclPublishedFormula formula, String column)
	{
		return GetCellRow(m_Peer, formula, column);
	}

	public long SelectedRow()
	{
		return SelectedRow(m_Peer);
	}

	public boolean Updated()
	{
		return Updated(m_Peer);
	}

	public void Lock()
	{
		Lock(m_Peer);
	}

	/**
	 * Returns the native boolean result, unlike Lock, which returns nothing.
	 */
	public boolean Trylock()
	{
		return Trylock(m_Peer);
	}

	public void Unlock()
	{
		Unlock(m_Peer);
	}

	public long GetCount()
	{
		return GetCount(m_Peer);
	}

	/**
	 * The watcher object goes to native code. Detach takes a watcher object the same way.
	 */
	public void Attach(IMclTableWatcher watcher)
	{
		Attach(m_Peer, watcher);
	}

	public void Detach(IMclTableWatcher watcher)
	{
		Detach(m_Peer, watcher);
	}
}
