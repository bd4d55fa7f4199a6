package com.novell.application.install.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The program's messages, read from its message file messages.properties beside this class.
 */
public class PropertiesMsgFile
{
	Properties messages = new Properties();

	public PropertiesMsgFile() throws IOException
	{
		InputStream in = getClass().getResourceAsStream("messages.properties");
		try
		{
			messages.load(in);
		}
		finally
		{
			in.close();
		}
	}

	// Returns the message for the key, or the key itself where the file has none.
	public String getMessage(String key)
	{
		return messages.getProperty(key, key);
	}
}
