/*
 * Stand-in for the printer SDK's Bluetooth connection (not served by any registry). It opens no
 * radio link: it stands for the printer at a Bluetooth address, keeps every byte written to it
 * while open, and answers a read at once: with the reply queued by setReply, else as a ready
 * printer answers the last status query written (ESC "{HEAD?}": "OK", ESC "{FONTS?}": its fonts).
 */
package welvatro.connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Connection_Bluetooth
{
	private static final java.util.Map<String, Connection_Bluetooth>	PRINTERS	= new java.util.HashMap<> ();
	private final String					m_Address;
	private boolean							m_IsOpen		= false;
	private final ByteArrayOutputStream		m_Written		= new ByteArrayOutputStream ();
	private byte[]							m_Reply			= new byte[0];
	private String							m_Query			= "";
	
	private Connection_Bluetooth (String address)
	{
		m_Address = address;
	}
	
	/**
	 * @param address - Bluetooth MAC address of the printer.
	 */
	public static synchronized Connection_Bluetooth createClient (String address)
	{
		// One printer stands at each address, so what was printed to it can be read back.
		return PRINTERS.computeIfAbsent (address, Connection_Bluetooth::new);
	}
	
	/**
	 * @return True when the connection is open.
	 */
	public boolean open ()
	{
		m_IsOpen = true;
		return m_IsOpen;
	}
	
	public void close ()
	{
		m_IsOpen = false;
	}
	
	public boolean getIsOpen ()
	{
		return m_IsOpen;
	}
	
	public void write (byte[] data)
	throws IOException
	{
		checkOpen ();
		m_Written.write (data, 0, data.length);
		m_Query = new String (data, StandardCharsets.ISO_8859_1);
	}
	
	/**
	 * @param timeout - Milliseconds to wait for the printer's reply.
	 * @return The reply, empty when the printer sent none.
	 */
	public byte[] read (int timeout)
	throws IOException
	{
		checkOpen ();
		byte[]				reply			= m_Reply;
		m_Reply = new byte[0];
		if (reply.length == 0 && m_Query.endsWith ("{HEAD?}"))
		{
			reply = "OK".getBytes (StandardCharsets.ISO_8859_1);
		}
		else if (reply.length == 0 && m_Query.endsWith ("{FONTS?}"))
		{
			reply = "MF204\r\nMF226\r\n".getBytes (StandardCharsets.ISO_8859_1);
		}
		m_Query = "";
		return reply;
	}
	
	/**
	 * @return Every byte written so far.
	 */
	public byte[] getWrittenData ()
	{
		return m_Written.toByteArray ();
	}
	
	/**
	 * @param reply - What the printer answers to the next read.
	 */
	public void setReply (byte[] reply)
	{
		m_Reply = reply;
	}
	
	private void checkOpen ()
	throws IOException
	{
		if (!m_IsOpen)
		{
			throw new IOException ("Connection to " + m_Address + " is not open.");
		}
	}
}
