package com.novell.application.install.util;

import java.io.File;
import java.util.BitSet;

/**
 * Sets the attributes of a file on the server. Of the server's attribute bits, READABLE (3) and
 * WRITEABLE (4) have a counterpart on this machine: the file's read and write permissions.
 */
public class NINativeRoutines
{
	//Attribute availability -- bit index
	private static final int READABLE  = 3;
	private static final int WRITEABLE = 4;

	public void setStreamAttributes(String path, BitSet attributes)
	{
		File file = new File(path);
		file.setReadable(attributes.get(READABLE));
		file.setWritable(attributes.get(WRITEABLE));
	}
}
