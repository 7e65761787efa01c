/*
 * Part of the stand-in for the printer SDK's configuration classes (not served by any registry):
 * sends a query to the printer and hands its text reply to the subclass.
 */
package welvatro.printer.configuration;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import welvatro.connection.Connection_Bluetooth;

abstract class PrinterQuery
{
	private final String					m_Query;
	
	PrinterQuery (String query)
	{
		m_Query = query;
	}
	
	/**
	 * Queries the printer over an open connection.
	 * 
	 * @param timeout - Milliseconds to wait for the reply.
	 */
	public void update (Connection_Bluetooth connection, int timeout)
	throws IOException
	{
		connection.write (m_Query.getBytes (StandardCharsets.ISO_8859_1));
		byte[]				reply			= connection.read (timeout);
		
		if (reply.length == 0)
		{
			throw new IOException ("The printer did not answer within " + timeout + " ms.");
		}
		
		parse (new String (reply, StandardCharsets.ISO_8859_1));
	}
	
	abstract void parse (String reply);
}
