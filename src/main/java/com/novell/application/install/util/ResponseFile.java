package com.novell.application.install.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A response file: sections "[Name]" holding lines "key=value", or a bare "key" (no value), in file order.
 * Lines starting with ';' are comments.
 */
public class ResponseFile
{
	String path;
	Vector<String> sectionNames = new Vector<String>();
	Hashtable<String, Vector<String[]>> sections = new Hashtable<String, Vector<String[]>>();

	public ResponseFile(String path)
	{
		this.path = path;
	}

	// Reads the file, which must exist, or starts an empty one for a new file.
	public void initialize(boolean newFile, boolean ignored) throws IOException
	{
		if (newFile)
			return;

		BufferedReader reader = new BufferedReader(new FileReader(path));
		try
		{
			Vector<String[]> section = null;
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (line.equals("") || line.startsWith(";"))
					continue;
				if (line.startsWith("[") && line.endsWith("]"))
				{
					section = getSection(line.substring(1, line.length() - 1).trim(), true);
					continue;
				}
				if (section == null)
					continue;
				int equals = line.indexOf('=');
				if (equals == -1)
					section.addElement(new String[] { line, null });
				else
					section.addElement(new String[] { line.substring(0, equals).trim(), line.substring(equals + 1).trim() });
			}
		}
		finally
		{
			reader.close();
		}
	}

	public String getString(String sectionName, String key)
	{
		String[] entry = getEntry(sectionName, key);
		return entry == null ? null : entry[1];
	}

	// Sets the key's value; a null value drops the key. putString(null, null, null) writes the file.
	public void putString(String sectionName, String key, String value) throws IOException
	{
		if (sectionName == null && key == null && value == null)
		{
			save();
			return;
		}

		String[] entry = getEntry(sectionName, key);
		if (value == null)
		{
			if (entry != null)
				getSection(sectionName, false).removeElement(entry);
		}
		else if (entry != null)
			entry[1] = value;
		else
			getSection(sectionName, true).addElement(new String[] { key, value });
	}

	// Returns the section's keys in file order, or null if there is no such section.
	// The switch passes null as the second argument, which is not used.
	public Vector<String> getKeyList(String sectionName, String ignored)
	{
		Vector<String[]> section = getSection(sectionName, false);
		if (section == null)
			return null;

		Vector<String> keys = new Vector<String>();
		for (int i = 0; i < section.size(); i++)
			keys.addElement(section.elementAt(i)[0]);
		return keys;
	}

	private void save() throws IOException
	{
		PrintWriter pw = new PrintWriter(new FileWriter(path));
		for (int i = 0; i < sectionNames.size(); i++)
		{
			String name = sectionNames.elementAt(i);
			Vector<String[]> section = sections.get(name);
			pw.println("[" + name + "]");
			for (int j = 0; j < section.size(); j++)
			{
				String[] entry = section.elementAt(j);
				pw.println(entry[1] == null ? entry[0] : entry[0] + "=" + entry[1]);
			}
			pw.println();
		}
		pw.flush();
		pw.close();
	}

	private Vector<String[]> getSection(String name, boolean create)
	{
		Vector<String[]> section = sections.get(name);
		if (section == null && create)
		{
			section = new Vector<String[]>();
			sections.put(name, section);
			sectionNames.addElement(name);
		}
		return section;
	}

	private String[] getEntry(String sectionName, String key)
	{
		Vector<String[]> section = getSection(sectionName, false);
		if (section == null)
			return null;

		for (int i = 0; i < section.size(); i++)
		{
			if (section.elementAt(i)[0].equals(key))
				return section.elementAt(i);
		}
		return null;
	}
}
