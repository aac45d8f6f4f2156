/*
 * Runs SQL text through a native handle and returns the result as an MclTable.
 */
package com.evdazo;

public class MclSqlService
{
	private long m_Peer;
	
	private native MclTable Query(long peer, String sql);

	MclSqlService(long peer)
	{
		m_Peer = peer;
	}
	
	/**
	 * Forwards the SQL string unchanged to the private native Query.
	 */
	public MclTable QueryTable(String sql)
	{
		return Query(m_Peer, sql);
	}

	// Not supported; always returns null.
	public MclFileTable GetTable(String tableName)
	{
		return null;
	}
}
