package com.novell.application.install.util;

/**
 * The install engine's driver, as the switch sets it up: how it is started and the NI folder below sys:\ni.
 */
public class Driver
{
	int startType;
	String niTargetRelativeDirectory;

	public void setStartType(int startType)
	{
		this.startType = startType;
	}

	public void setNITargetRelativeDirectory(String niTargetRelativeDirectory)
	{
		this.niTargetRelativeDirectory = niTargetRelativeDirectory;
	}
}
