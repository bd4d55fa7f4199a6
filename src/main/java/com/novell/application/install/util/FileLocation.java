package com.novell.application.install.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A folder the switch reads from: the install source, or a folder on the server.
 */
public class FileLocation
{
	String path;
	File folder;

	public FileLocation(String path)
	{
		this.path = path;
		folder = new File(path);
	}

	// Works out the local form of the path: the absolute one.
	public void initialize()
	{
		folder = folder.getAbsoluteFile();
	}

	// Fails for a location that does not exist.
	public void validate(boolean ignored1, boolean ignored2) throws FileNotFoundException
	{
		if (!folder.exists())
			throw new FileNotFoundException("The location " + path + " does not exist.");
	}

	public String getPath()
	{
		return path;
	}

	public String getLocalPath()
	{
		return folder.getPath();
	}

	// Returns the names of the folder's entries; none for a folder that does not exist.
	public Enumeration<String> list()
	{
		Vector<String> names = new Vector<String>();
		String[] files = folder.list();
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
				names.addElement(files[i]);
		}
		return names.elements();
	}

	public InputStream getInputStream(String name) throws FileNotFoundException
	{
		return new FileInputStream(new File(folder, name));
	}
}
