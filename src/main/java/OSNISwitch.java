import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.BitSet;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JFrame;

/**
 * Launches the NetWare install engine: unpacks the needed files, writes the ncf
 * script that sets up the Java environment and starts that script.
 */
public class OSNISwitch implements Runnable
{
    // Result Codes
    private static final int OKAY = 0;
    private static final int INVALID_PARAMETER = -1;
    private static final int COULD_NOT_OPEN_JAR_FILE = -2;
    private static final int COULD_NOT_GET_ZIP_INPUT_STREAM = -3;
    private static final int COULD_NOT_GET_OUTPUT_STREAM = -4;
    private static final int COULD_NOT_CLOSE_OUTPUT_STREAM = -5;
    private static final int IO_ERROR_WHILE_COPYING_FILE = -6;
    
    // Compare Constants
    public static final int BEFORE = -1;
    public static final int AFTER = 1;
    public static final int SAME = 0;
    
    // FilePathAndName Constants
    private static final int FILE_NAME = 0;
    private static final int FILE_PATH = 1;
    
    //Netware File Attribute Indexes
    private static final int USER_CONFIGURABLE = 0;
    private static final int DELETEABLE = 1;
    private static final int MODIFIED = 2;
    private static final int READABLE = 3;
    private static final int WRITEABLE = 4;
    private static final int SHAREABLE = 5;
    private static final int SUBDIRECTORY = 6;
    
    Process proc;
    Object pleaseWait = null;
    
    NativeMethods nm = null;
    boolean copyAll = false;
    boolean configOnly = false;
    String rspFileName = "product.ni";
    String overlayRspFile = null;
    String excludeList = null;
    
    public OSNISwitch(String[] args)
    {
        processCmdParams(args);
        nm = new NativeMethods();
    }
    
    void parseArgsString(String argsString, Vector list)
    {
        argsString = argsString.trim();
        
        int singleQuoteIndex = argsString.indexOf('\'');
        int doubleQuoteIndex = argsString.indexOf('"');
        int firstQuoteIndex;
        char firstQuoteChar; //we need to know which type of quote we had for later use
        
        if ((doubleQuoteIndex != -1) && ((singleQuoteIndex == -1) || (singleQuoteIndex >= doubleQuoteIndex)))
        {
            firstQuoteIndex = doubleQuoteIndex;
            firstQuoteChar = '"';
        }
        else
        {
            firstQuoteIndex = singleQuoteIndex;
            firstQuoteChar = '\'';
        }
        
        if (firstQuoteIndex == -1) //no quotes found...recursion bottoms out here
        {
            StringTokenizer st = new StringTokenizer(argsString, " ");
            while(st.hasMoreTokens())
            {
                String token = st.nextToken();
                list.addElement(token);
            }
        }
        else if (firstQuoteIndex == 0)//we just had a quoted string...make that a token
        {
            if (argsString.indexOf(firstQuoteChar, 1) == -1)
                argsString += firstQuoteChar;//an unclosed quote runs to the end
            int nextQuoteIndex = argsString.indexOf(firstQuoteChar, 1);
            String first = argsString.substring(1, nextQuoteIndex);
            String second = argsString.substring(nextQuoteIndex + 1, argsString.length());
            list.addElement(first);//add an arg for the quoted string
            parseArgsString(second, list);//start over
        }
        else //we have some data before we encounter a quoted string
        {
            String first = argsString.substring(0, firstQuoteIndex);
            String second = argsString.substring(firstQuoteIndex, argsString.length());
            parseArgsString(first, list);//handle the non-quoted string
            parseArgsString(second, list);//start over
        }
    }
    
    String[] parseArgs(String allArgs)
    {
        if(allArgs == null)
        {
            return new String[0];
        }
        allArgs = allArgs.trim();
        Vector v = new Vector();
        parseArgsString(allArgs, v);
        String[] newArgs = new String[v.size()];
        for(int i=0; i < newArgs.length; i++)
        {
            newArgs[i] = (String)(v.elementAt(i));
        }
        return newArgs;
    }
    
    public void run()
    {
        try
        {
            InputStream is = proc.getInputStream();
            InputStream es = proc.getErrorStream();
            
            while (proc != null)
            {
                int ni;
                int ne;
                while (true)
                {
                    ni = is.available();
                    ne = es.available();
                    if (ni==0 && ne==0)
                    {
                        break;
                    }
                    for (int i = 0; i < ni; i++)
                    {
                        System.out.write(is.read());
                    }
                    for (int i = 0; i < ne; i++)
                    {
                        System.out.write(es.read());
                    }
                }
                // Don't max out the CPU
                Thread.sleep(100);
            }
        }
        catch (Exception ignore)
        {
        }
    }
    
    public void waitForExecToComplete()
    {
        Thread t = new Thread(this);
        t.start();
        try
        {
            proc.waitFor();
        }
        catch (Exception e)
        {
        }
        t.stop();
        proc=null;
    }
    
    public void dumpArgs(String[] args)
    {
        System.out.println("Args:");
        
        for(int i=0; i < args.length; i++)
        {
            System.out.println("\t"+args[i]);
        }
    }

    void doProductInstallOrRemove()
    {
        int val = 0;
        Object driver = null;

        if (configOnly)
        {
            doConfigOnly();
            return;
        }

        try
        {
            driver = constructObjectWithNoArgs("Driver");
            callMethodWithOneArg(driver, "setStartType", Integer.valueOf(1), Integer.TYPE);
            System.out.println("Made it to the debug file.");
        }
        catch (Exception e)
        {
            // This is only a debug feature, don't die if it doesn't work but indicate
            // exactly why it didn't work
            System.out.println("Unable to instantiate the driver");
            printStackTrace(e);
        }

        String niDirectory = "sys:\\ni";
        String niSrc = null;
        boolean initFailed = false;
        boolean doSetup = true;
        
        //getting the arguments
        String classPath = System.getProperty("java.class.path");
        String niArgs = null;
        
        if (classPath != null)
        {
            StringTokenizer st = new StringTokenizer(classPath, ";");
            while (st.hasMoreTokens())
            {
                String token = st.nextToken();
                if (token.startsWith("ni.remove:"))
                {
                    doSetup = false;
                    niArgs = token.substring(11, token.length()-1);
                    if (niArgs.equals(""))
                    {
                        niArgs = null;
                    }
                    break;
                }
                else 
                    if (token.startsWith("ni.setup:"))
                    {
                        niArgs = token.substring(10, token.length()-1);
                        if (niArgs.equals(""))
                        {
                            niArgs = null;
                        }
                        break;
                    }
            }
        }
        
        String[] args = parseArgs(niArgs);
        
        // Get the please wait message
        displayPleaseWait(doSetup);

	// Response File
	Object rf = null;
        
        // Begin initalization
        try
        {
            if (doSetup)
            {
		File f = null;
		rf = openRF("sys:/ni/data/" + rspFileName, false);
		
                String niRelDir = getRFString(rf, "Initialization", "NISubdirectory");
                    
                if (niRelDir == null)
                {
                    niRelDir = "update";
                }
                
                niDirectory = niDirectory + "\\" + niRelDir;
                    
                if (driver != null)
                {
                    callMethodWithOneArg(driver, "setNITargetRelativeDirectory", niRelDir, String.class);
                }
                    
                deletePDBFiles(niDirectory + "\\data\\products");
                deletePDBFiles(niDirectory + "\\data\\server");

		if (args.length > 0)
		{
		    f = new File("sys:\\product.jar");
		    
		    if (f.exists())
		    {
			proc = Runtime.getRuntime().exec("jar -J-envCWD=\\ -xf sys:\\product.jar");
			waitForExecToComplete();
			
			f.delete();
		    }
		}
		
		f = new File("sys:\\niship.jar");
		
		if (f.exists())
		{
		    val = unJar("sys:\\niship.jar", "sys:");
		    f.delete();
		}
                    
		// Get the source, if it was passed in
		if (args.length > 0)
		{
		    //put that source in the response file
		    niSrc = args[0];
		    putRFString(rf, "Initialization", "Install Full Path", niSrc);
		    putRFString(rf, "Initialization", "Install Zip Path", niSrc);
		}
		else
		{
		    //use the source in the response file
		    niSrc = getRFString(rf, "Initialization", "Install Zip Path");
			
		    if (niSrc == null)
			{
			    niSrc = getRFString(rf, "Initialization", "Install Full Path");
			}
		}
                
		// See if we have a list of zips/jars not to copy into the ncf script.
		excludeList = getRFString(rf, "Initialization", "Jar Exclude List");
		if (excludeList != null)
		{
		    excludeList = excludeList.toUpperCase();
                    
		    System.out.println("Jar exclude list = " + excludeList);
		}
                    
		Object fl = constructObjectWithOneArg("FileLocation", niSrc, String.class);
                
		callMethodWithNoArgs(fl, "initialize");
		callMethodWithTwoArgs(fl, "validate", Boolean.FALSE, Boolean.FALSE, Boolean.TYPE, Boolean.TYPE);
                
		// Get the path to the source and print a diagnostic
		niSrc = (String)callMethodWithNoArgs(fl, "getPath");
		System.out.println("NI Src = " + niSrc);
		putRFString(rf, "Initialization", "Source Drive Type", null);
		saveRF(rf);
                    
		// Get the local path of the zips
		niSrc = (String)callMethodWithNoArgs(fl, "getLocalPath");
                    
		String niInstallDir = niSrc + "/install/zip";
                    
		searchForZips(niInstallDir, niDirectory);
                    
		//Search for zips in the c:\nwupdate directory
		searchForZips("c:\\nwupdate\\install\\zip", niDirectory, false);
                    
		}
		else //this is a removal
		{
        
                    // See if we got passed all removal parameters
		    if (args.length < 3)
		    {
                        initFailed = true;
                    }
                    else
                    {
			//at this point there is no source path on the command line
			//we need a location to store our removal information					
			rf = openRF("sys:\\ni\\data\\remove.rsp", true);
	        
			putRFString(rf, "Initialization", "InstallationMode", "Uninstall");
			putRFString(rf, "Initialization", "Action", "Remove");
			putRFString(rf, "Initialization", "NISubdirectory", args[0]);
			putRFString(rf, "Initialization", "Product", args[1]);
			putRFString(rf, "Initialization", "ProductID", args[2]);
	 			 
                        // Handle special location and location session
			if (args.length > 3)
			{
			    putRFString(rf, "Initialization", "ProductLocation", args[3]);
			    if (args.length > 4)
				putRFString(rf, "Initialization", "ProductLocationSession", args[4]);
			}
			
                        putRFString(rf, "Selected Nodes", args[1], "ALL");
                        saveRF(rf);
                    }
    
                    if ((args[0] != null) && (!args[0].equals("")))
                    {
                        niDirectory = niDirectory + "\\" + args[0];
                    }
                }
        
		// If we don't have fundamental problem our paths, create the ncf script and fire it off
		if (!initFailed)
		{
		    // Start up the ncf
		    if (!createScript(doSetup, niDirectory, args))
		    {
			initFailed = true;
		    }
		    else if (doSetup)
		    {
                        Runtime.getRuntime().exec("dosetup.ncf");
                    }
		    else
		        {
			    Runtime.getRuntime().exec("doremove.ncf");
		}
            }
        }
        catch (Throwable e)
        {
	    printStackTrace(e);
            initFailed = true;
        }
        
        // Get rid of please wait message
        removePleaseWait();
        
	if (initFailed)
	{
	    // Report the initialization failure
	    if (doSetup)
	    {
		System.out.println("The product could not be installed due to an initialization error.");
	    }
	    else
	    {
		System.out.println("The product could not be removed due to an initialization error.");
	    }
	    return;
	}
    }
    
    private void doConfigOnly()
    {
        try
        {
            Object rf = openRF("sys:/ni/data/" + rspFileName, false);
            String niDirectory = "sys:\\ni";
            String niRelDir = getRFString(rf, "Initialization", "NISubdirectory");
            if (niRelDir != null)
                {
		niDirectory = niDirectory + "\\" + niRelDir;
	    }
	    
	    // See if we have a list of zips/jars not to copy into the ncf script.
	    excludeList = getRFString(rf, "Initialization", "Jar Exclude List");
	    if (excludeList != null)
		{
		excludeList = excludeList.toUpperCase();
                    System.out.println("Jar exclude list = " + excludeList);
		}

            createScript(true, niDirectory, null);
        }
        catch (Exception e)
        {
            printStackTrace(e);
        }
            }
    
    public void searchForZips(String spath, String dpath) throws Exception
    {
        searchForZips(spath, dpath, true);
        }
    
    public void searchForZips(String spath, String dpath, boolean conditional) throws Exception
    {
        System.out.println("SearchForZips search " + spath + " copy to " + dpath);
        Object location = null;
        Enumeration list = null;
        try
        {
            location = constructObjectWithOneArg("FileLocation", spath, String.class);
            list = (Enumeration)callMethodWithNoArgs(location, "list");
                
            System.out.println("Searching for zips in " + spath);
        }
        catch (Exception e)
            {
            printStackTrace(e);
                }

        try
                {
            if ((list != null) && (location != null))
            {
                while(list.hasMoreElements())
                    {
                    String file = (String) list.nextElement();
			    
                    String fileUp = file.toUpperCase();
                            
                    if (fileUp.endsWith(".ZIP"))
                        {
                        System.out.println("Found a zip " + file);
				    
                        if (unJar(file, dpath, location, conditional) != OKAY)
                            throw new IOException("Could not unzip " + file);
                        }
			    }
			}
            }
        catch (Exception e)
            {
            printStackTrace(e);
            
            String title = "Fatal Error";
            String msg = "Unable to unzip the required files from " + spath + ".  Error was " + e.getMessage();
            constructObjectWithThreeArgs("util.MessageBox", null, title, msg, JFrame.class, String.class, String.class);
            throw e;
			}
		}
    
    public void deletePDBFiles(String dpath)
    {
        try
        {
            Object location = constructObjectWithOneArg("FileLocation", dpath, String.class);
            Enumeration list = (Enumeration)callMethodWithNoArgs(location, "list");
            
            System.out.println("Searching for pdb files to delete in " + dpath);
                
            while(list.hasMoreElements())
                    {
                String file = (String) list.nextElement();
                        
                String fileUp = file.toUpperCase();
                        
                if (fileUp.endsWith(".PDB"))
                        {
                    File f = new File(dpath + "\\" + file);
				    
			    if (f.exists())
			    {
				// Make sure the pdb files are deleteable
				BitSet newAttrs = new BitSet();
				newAttrs.set(DELETEABLE);
				newAttrs.set(MODIFIED);
				newAttrs.set(READABLE);
				newAttrs.set(WRITEABLE);
				
				Object nr = constructObjectWithNoArgs("NINativeRoutines");
				
				callMethodWithTwoArgs(nr, "setStreamAttributes", dpath + "\\" + file, newAttrs, String.class, BitSet.class);
				
				boolean success = f.delete();
                    
				System.out.println("Found a pdb to delete " + file + " success=" + success);
			    }
			}
                    }
                }
        catch (Exception e)
            {
	    printStackTrace(e);
            }
        }
    
    public boolean createScript(boolean setupFlag, String niBaseName, String[] args) throws IOException
        {
        FileWriter fw;
        if (setupFlag)
	    {
            fw = new FileWriter("sys:\\system\\dosetup.ncf");
			}
        else
	    {
            fw = new FileWriter("sys:\\system\\doremove.ncf");
        }
        
        PrintWriter pw = new PrintWriter(fw); 
        pw.println("; This is a computer-generated file, do not edit");
        pw.println(";");
        
        // Read the config file
        Object cfgFile = null;
        
        try
        {
            cfgFile = openRF(niBaseName + "\\bin\\install.cfg", false);
        }
        catch (Exception e)
        {
            System.out.println("could not open config file");
        }
        
        if (cfgFile != null)
        {
            try
		{
		Vector list = (Vector)callMethodWithTwoArgs(cfgFile, "getKeyList", "NETWARE_DELETE", null, String.class, String.class);
		    
                if (list != null)
                {
                    for (int i=0; i < list.size(); i++)
                    {
                        System.out.println("deleting " + list.elementAt(i));
                        File f = new File((String)list.elementAt(i));
                        
                        if (f.exists())
                        {
                            f.delete();
                        }
                    }
                }
                
                list = (Vector) callMethodWithTwoArgs(cfgFile, "getKeyList", "NETWARE_PATH", null, String.class, String.class);
                if (list != null)
                {
                    for (int i=0; i < list.size(); i++)
                    {
                        System.out.println("adding to search " + list.elementAt(i));
                        pw.println("search add " + list.elementAt(i));
                    }
                    
                    pw.println("search add " + niBaseName + "\\bin");
                    pw.println("envset NIPATH=");
                }
                else
                {
                    setupPath(pw, niBaseName);
                }
            }
            catch (Exception e)
            {
                printStackTrace(e);
                pw.close();
                return false;
            }
        }
        else
        {
	    setupPath(pw, niBaseName);
        }
        
        try
        {
            Object location = constructObjectWithOneArg("FileLocation", niBaseName + "\\lib", String.class);
            Enumeration list = (Enumeration)callMethodWithNoArgs(location, "list");
            
            while(list.hasMoreElements())
            {
                String file = (String) list.nextElement();
                String fileUp = file.toUpperCase();
                if (isValidJarOrZip(fileUp))
                {
                    pw.println("envset NIPATH=$NIPATH;" + niBaseName + "\\lib\\" + file);
		    }
		}
        }
        catch (Exception e)
                {
            printStackTrace(e);
            pw.close();
            return false;
            }
        
        if (cfgFile != null)
        {
            try
            {
                Vector list = (Vector) callMethodWithTwoArgs(cfgFile, "getKeyList", "NETWARE_CLASSPATH", null, String.class, String.class);
                if (list != null)
                {
                    for (int i=0; i < list.size(); i++)
                    {
                        System.out.println("adding to search " + list.elementAt(i));
                        pw.println("envset NIPATH=$NIPATH;" + list.elementAt(i));
                    }
                }
                else
                {
                    setupPath2(pw);
                }
            }
            catch (Exception e)
            {
                printStackTrace(e);
                pw.close();
                return false;
            }
        }
            else
            {
                setupPath2(pw);
        }
        
        String path = niBaseName + "\\bin";
        
        if (setupFlag)
        {
	    String commandLine = "java=java -neh -mx256M -ss192K -mp0 -envCWD=" + path + " -envPATH=" + path + ";$PATH -classpath $nipath com.novell.application.install.Setup /template=" + rspFileName + " /nisetup /OUTPUT_TO_FILE ";
	    
	    if (overlayRspFile != null)
		commandLine = commandLine.concat(" /rf=" + overlayRspFile);
	    
	    System.out.println("Load Line= " + commandLine);


	    pw.println("load NIDelay 10000 " + "\"" + commandLine + "\"");
	}
        else
        {
            pw.println("java -neh -mx256M -ss192K -mp0 -envCWD=" + path + " -envPATH=" + path + ";$PATH -classpath $nipath com.novell.application.install.Setup /OUTPUT_TO_FILE /template=remove.rsp /REMOVE ");
        }
        
        System.out.println("return from creating script");
        pw.flush();
        pw.close();
        
        return true;
    }
    
    private void setupPath(PrintWriter pw, String niBaseName)
    {
        pw.println("search add sys:\\java\\bin");
        pw.println("search add sys:\\java\\nwgfx\\bin");
        pw.println("search add sys:\\java\\nwgfx");
        pw.println("search add sys:\\java\\njclv2\\bin");
        pw.println("search add " + niBaseName + "\\bin");
        pw.println("envset NIPATH=" +  niBaseName + "\\lib");
        pw.println("envset NIPATH=$NIPATH;" + niBaseName + "\\data");
        pw.println("envset NIPATH=$NIPATH;" + niBaseName + "\\help");
    }
    
    private void setupPath2(PrintWriter pw)
    {
	pw.println("envset NIPATH=$NIPATH;sys:\\java\\lib\\classes.zip");
        pw.println("envset NIPATH=$NIPATH;sys:\\java\\classes");
        pw.println("envset NIPATH=$NIPATH;sys:\\java\\njclv2\\lib\\njclv2.jar");
        pw.println("envset NIPATH=$NIPATH;sys:\\java\\lib\\njcl.jar");
        pw.println("envset NIPATH=$NIPATH;sys:\\java\\lib\\jndi.jar");
        pw.println("envset NIPATH=$NIPATH;sys:\\java\\lib\\swing.jar");
        pw.println("envset NIPATH=$NIPATH;sys:\\java\\lib\\jclient.jar");
    }

    
    public boolean isValidJarOrZip(String name)
    {
	if (name.endsWith("NISETUP.JAR"))
	    return false;
	
	if (name.endsWith("NITOOLS.JAR"))
	    return false;
		
	// See if you should exclude this file.
	if (excludeList != null)
	{
	    // a whole entry of the list, whether commas, semicolons, spaces or a path set it off
	    if ((";" + excludeList.replaceAll("[,;\\s\\\\/:]+", ";") + ";").indexOf(";" + name + ";") != -1)
		{
		System.out.println("Excluded from classpath: " + name);
		return false;
		}
	}

	int MAX_EXTENSIONS = 2;
	
	String[] files = new String[MAX_EXTENSIONS];
	
	files[0] = ".ZIP";
	files[1] = ".JAR";
    
	for (int i=0; i < MAX_EXTENSIONS; i++)
	    {
		if (name.endsWith(files[i]))
	    {
		return true;
            }
	    }
    
	return false;
	}
    
    // + Methods handling the please wait message
    public void displayPleaseWait(boolean setupFlag)
    {
	try 
	{
	    Object mf = constructObjectWithNoArgs("PropertiesMsgFile");
	    
	    String waitTitle = "Please Wait";
	    String waitMessage = "Please Wait";
	    
	    String waitTitleKey = "Driver.Wait";
	    String waitMessageKey = "Progress.Copying";
	    
	    String msg = (String)callMethodWithOneArg(mf, "getMessage", waitTitleKey, String.class);
	    if (!msg.equals(waitTitleKey))
	    {
		waitTitle = msg;
		}
	    
	    if (setupFlag)
	    {
		msg = (String)callMethodWithOneArg(mf, "getMessage", waitMessageKey, String.class);
		if (!msg.equals(waitMessageKey))
		{
		    waitMessage = msg;
		}
	    }
	    else
	    {
		waitMessage = waitTitle;
	    }
	    
	    pleaseWait = constructObjectWithTwoArgs("PleaseWaitBox", waitTitle, waitMessage, String.class, String.class);
	}
	catch (Exception e)
	{
	    pleaseWait = null;
	}
	}

    public void removePleaseWait()
    {
	try
	    {
	    if (pleaseWait != null)
	    {
		callMethodWithNoArgs(pleaseWait, "dispose");
	    }
	    }
	catch (Exception e)
	    {
	    }
	}
    // - Methods handling the please wait messages

    //
    // The following set of methods is built to allow us to call
    // the install im through reflection.
    Object openRF(String path, boolean newFile) throws Exception
    {
	System.out.println("Trying to open " + path);
	Object rf = constructObjectWithOneArg("ResponseFile", path, String.class);
	callMethodWithTwoArgs(rf, "initialize", Boolean.valueOf(newFile), Boolean.FALSE, Boolean.TYPE, Boolean.TYPE);
	return rf;
    }
    
    Object saveRF(Object rf) throws Exception
    {
	return callMethodWithThreeArgs(rf, "putString", null, null, null, String.class, String.class, String.class);
    }
    
    String getRFString(Object rf, String section, String key) throws Exception
    {
	return (String) callMethodWithTwoArgs(rf, "getString", section, key, String.class, String.class);
    }
    
    void putRFString(Object rf, String section, String key, String value) throws Exception
    {
	callMethodWithThreeArgs(rf, "putString", section, key, value, String.class, String.class, String.class);
    }
    
    // Helper methods to construct objects, call methods, and throw the correct exceptions
    Class getClass(String className) throws Exception
    {
	Class cls;
	try 
	{
	    cls = Class.forName("com.novell.application.install.util."+className);
	} 
	catch (Exception e) 
	{
	    cls = Class.forName("com.novell.application.install."+className);
	}
	
	return cls;
    }
    
    Object constructObjectWithNoArgs(String className) throws Exception
    {
	Class cls = getClass(className);
	return cls.newInstance();
    }
    
    Object constructObjectWithOneArg(String className, Object arg1, Class arg1Type) throws Exception
    {
	Class cls = getClass(className);
	Constructor constructor = cls.getConstructor(new Class[] { arg1Type });
	return constructor.newInstance(new Object[] { arg1 });
    }
    
    Object constructObjectWithTwoArgs(String className, Object arg1, Object arg2, Class arg1Type, Class arg2Type) throws Exception
    {
	Class cls = getClass(className);
	Constructor constructor = cls.getConstructor(new Class[] { arg1Type, arg2Type });
	return constructor.newInstance(new Object[] { arg1, arg2 });
    }
    
    Object constructObjectWithThreeArgs(String className, Object arg1, Object arg2, Object arg3, Class arg1Type, Class arg2Type, Class arg3Type) throws Exception
    {
	Class cls = getClass(className);
	Constructor constructor = cls.getConstructor(new Class[] { arg1Type, arg2Type, arg3Type });
	return constructor.newInstance(new Object[] { arg1, arg2, arg3 });
    }
    
    Object callMethodWithNoArgs(Object object, String methodName) throws Exception 
    {
	Method method = object.getClass().getDeclaredMethod(methodName, new Class[] {});
	
	return method.invoke(object, new Object[] {});
    }
    
    Object callMethodWithOneArg(Object object, String methodName, Object arg1, Class arg1Type) throws Exception 
    {
	Method method = object.getClass().getMethod(methodName, new Class[] { arg1Type });
	return method.invoke(object, new Object[] { arg1 });
    }
    
    Object callMethodWithTwoArgs(Object object, String methodName, Object arg1, Object arg2, Class arg1Type, Class arg2Type) throws Exception
    {
	Method method = object.getClass().getMethod(methodName, new Class[] { arg1Type, arg2Type });
	return method.invoke(object, new Object[] { arg1, arg2 });
    }
    
    Object callMethodWithThreeArgs(Object object, String methodName, Object arg1, Object arg2, Object arg3, Class arg1Type, Class arg2Type, Class arg3Type) throws Exception 
    {
	Method method = object.getClass().getMethod(methodName, new Class[] { arg1Type, arg2Type, arg3Type });
	return method.invoke(object, new Object[] { arg1, arg2, arg3 });
    }
    
    void printStackTrace(Throwable e)
    {
	if (e instanceof InvocationTargetException) 
	{
	    ((InvocationTargetException)e).getTargetException().printStackTrace();
	}
	else
	{
	    e.printStackTrace();
	}    
    }
    //
    // End of "The following set of methods is built..."
    //
    
    
   //------------ JAR UTILITY METHODS ---------------

    //Un-jar into the destination path, with the version check enabled
    public int unJar(String jarPath, String parentDestinationPath)
    {
       return unJar(jarPath, parentDestinationPath, null, true);
    }
    
    public int unJar(String jarPath, String parentDestinationPath, boolean conditional)
   {
       return unJar(jarPath, parentDestinationPath, null, conditional);
   }
    
   public int unJar(String jarPath, String parentDestinationPath, Object location, boolean conditional)
   {
      if( isEmpty(jarPath) || isEmpty(parentDestinationPath))
      {
	 return INVALID_PARAMETER;
      }

      long fileSize = 0;
      Date dateTime = null;
      BitSet fileAttributes = new BitSet();
      fileAttributes.set(READABLE);
      fileAttributes.set(WRITEABLE);
      fileAttributes.set(DELETEABLE);
      fileAttributes.set(MODIFIED);
        
      ZipInputStream zInput = null;
      try
      {
	InputStream iStream;
	if(location == null)
	{
	    iStream = getInputStream( jarPath );
	}
	else
	{
	    iStream = (InputStream) callMethodWithOneArg(location, "getInputStream", jarPath, String.class);
	}

	if( iStream == null )
	{
	  System.out.println("OSNISwitch.unJar:Unable to open the jar file: "+
		jarPath);  
	  return COULD_NOT_OPEN_JAR_FILE;
	}
	  
	zInput = new ZipInputStream( iStream);
	if (zInput == null)
	{
	  System.out.println("OSNISwitch.unJar:Unable to open a zipInputStream for file: "+
		jarPath);  
	  return COULD_NOT_GET_ZIP_INPUT_STREAM;
	}
	
       boolean doVersionCheck = conditional;
	if (doVersionCheck)
	    doVersionCheck = versionCheck();

	String workName = "";
	String fullPath = null;
	ZipEntry ze = zInput.getNextEntry();
	boolean isDir = false;
	while ( ze != null )
	{  
	  workName = ze.getName();
	  if(workName == null)
	  {
	      workName = "";//this line should never be run.  Just a safeguard
	  }
	  
	  if (!isRelativeEntryName(workName))
	  {
	      System.out.println("OSNISwitch.unJar:Skipping entry outside the destination path: "+
		    workName);
	      ze = zInput.getNextEntry();
	      continue;
	  }
	  
	  isDir = ze.isDirectory();
	  String[] fileInfo = getPathAndFileName( workName, isDir);
	  
	  if(fileInfo == null)
	  {
	      fileInfo = new String[2];
	      fileInfo[FILE_NAME] = "";                    //this line should never be run.  Just a safeguard
	      fileInfo[FILE_PATH] = "";
	  }
		
	  String createDirPath = null;
		
	  if(parentDestinationPath.endsWith("\\") || parentDestinationPath.endsWith("/") )
	  {
	      createDirPath = parentDestinationPath+ fileInfo[FILE_PATH];
	  }
	  else
	  {
	      createDirPath = parentDestinationPath+"\\" + fileInfo[FILE_PATH];
	  }

	  createDirectories( createDirPath );
	  if( isDir )
	  {
	      //advance to the next Zip file, and try again
	      ze = zInput.getNextEntry();
	  	continue;
	  }
	  
	  fileSize = ze.getSize();
	  long time = ze.getTime();
	  dateTime = new Date( time );
	  fullPath = createDirPath + "\\" + fileInfo[FILE_NAME];

	  int ret  = copy( zInput, fullPath, fileSize, dateTime, fileAttributes, doVersionCheck );
		if( ret != OKAY )
		{
		    System.out.println("OSNISwitch.unjar:Unable to copy: "+
				fullPath);
		}
	  
	  //advance to the next Zip file entry
	  ze = zInput.getNextEntry();
	}
	zInput.close();
      }
      catch (Exception e)
      {
	  e.printStackTrace();
	  try
	  {
	      if (zInput != null)
		  zInput.close();
	  }
	  catch (IOException ioe)
	  {
	  }
	  return IO_ERROR_WHILE_COPYING_FILE;
      }

      return OKAY;
   } 
   
   //Checks that an entry name stays below the directory it is unpacked into
   private boolean isRelativeEntryName(String name)
   {
       if (name.indexOf(':') != -1)
       {
           return false;
       }
       StringTokenizer st = new StringTokenizer(name.replace('\\', '/'), "/");
       while (st.hasMoreTokens())
       {
           if (st.nextToken().trim().equals(".."))
           {
               return false;
           }
       }
       return true;
   }
   
   private void delay(long milliSeconds)
   {
       try
       {
    	   Thread.sleep(milliSeconds); //ms
       }
       catch( InterruptedException e)
       {
       }
   }
   
   //Where fullPath is a PATH and a filename.
   //@returns a stream or null if failed
   private OutputStream setFileAttributesToNormalAndGetStream( String fullPath )
   {
       BitSet newAttrs = new BitSet();
       newAttrs.set(READABLE);
       newAttrs.set(WRITEABLE);
       newAttrs.set(DELETEABLE);
       newAttrs.set(MODIFIED);
       nm.setStreamAttributes(fullPath, newAttrs );
       return getOutStream( fullPath );
   }
   
   //Where fileName is a PATH and a filename.
   //@returns a stream or null if failed
   private OutputStream getOutputStream( String fileName )
   {
       OutputStream oStream = null;
       int indx=0;
       for(; indx < 6; indx++ )
       {
            oStream = getOutStream( fileName );
	   if( oStream != null )
	   {
	       break;
	   }

	   oStream = setFileAttributesToNormalAndGetStream( fileName );
	   if( oStream != null )
	   {
	       break;
	   }
	   if( indx > 4)
	   {
	       System.out.println("OSNISwitch.getOutputStream:Could not get an output stream for file: "+fileName);    
	       return null; //give up
	   }
	   delay(5000);
        }
        return oStream;
   }
   
   private int copy( ZipInputStream iStream, String fullPath, long finalSize, 
			Date dateTime,BitSet fileAttributes, boolean doVersionCheck )
   {
       boolean unconditionalCopy = false;
       if (doVersionCheck)
	   unconditionalCopy = unconditionalCopyFile(fullPath);
       else
	   unconditionalCopy = true;
	   
       if (copyAll)
	    unconditionalCopy = true;
	
       // Don't copy if the destination file is newer than src
       if (!unconditionalCopy)
	   {   
	   Date destDateTime = nm.getDateAndTime( fullPath ); 
	   if( dateTime != null && destDateTime != null)
	   {
	       if ( compareDates( destDateTime , dateTime )  == AFTER)
	       {
		   System.out.println("OSNISwitch.copy:Skipping copy of file " + fullPath + " because existing file date was newer.");
		   return OKAY;
	   }
	   }
       }

       byte[] localBuffer = new byte[4096]; //4K
       int ret = OKAY;
       OutputStream oStream = getOutputStream( fullPath );
       if( oStream == null )
       {
	   return COULD_NOT_GET_OUTPUT_STREAM;
       }

       try
       {
	if(finalSize != 0)
	{
	    int readLen = 0;
	    
	    while ( readLen != -1 ) 
	    {    
		readLen = iStream.read( localBuffer );
		if( readLen != -1 )
		{
		    try
		    {
			oStream.write( localBuffer, 0, readLen );
		    }
		    catch( Exception e )
		    {
			int indx = 0;
			for( ; indx < 5; indx++ )
			{
			    try
			    {
				delay( 2000 );
				oStream.write( localBuffer, 0, readLen );
				break;
			    }
			    catch ( Exception e2 )
			    {
				if( indx >= 4 )
				{
				    throw new Exception("Could not Write.");
				}
			    } //All Write Attempts have failed
			} //Write Retry Loop
		    } //Write caught
		}
	    }
	}
      }
      catch ( Exception e )
      {
	  e.printStackTrace();
          ret = IO_ERROR_WHILE_COPYING_FILE;
      }
      finally
      {
         try
         {
              oStream.close();
              if( ret == OKAY )
              {
        	 setFileMetaData( fullPath, dateTime, fileAttributes );
              }
          }
          catch ( Exception e )
          {
              ret = COULD_NOT_CLOSE_OUTPUT_STREAM;
          }
      }
      return ret;
  }
  
  private void setFileMetaData( String fullPath, Date dateTime, BitSet fileAttributes )
  {
      if( isEmpty( fullPath ) )
      {
          return;
      }
      
      if( dateTime == null )
      {
          dateTime = new Date();
      }

      nm.setDateAndTime( fullPath, dateTime );
      if( fileAttributes == null )
      {
          fileAttributes = new BitSet();
          fileAttributes.set(READABLE);
          fileAttributes.set(WRITEABLE);
          fileAttributes.set(DELETEABLE);
          fileAttributes.set(MODIFIED);
      }
      nm.setStreamAttributes( fullPath, fileAttributes );
  }
  private boolean isEmpty( String value )
  {
      if ( value == null || value.equals("") )
      {
          return true;
      }
      return false;
  }
  
   
  private InputStream getInputStream ( String fullPath )
  {
       try
       {
	   File file = new File(fullPath);
           if( file.exists() )
           {
               return new FileInputStream( file );
           }
       }
       catch( Exception e)
       {
  	    e.printStackTrace();
       }
       return null;
  }
   
   private OutputStream getOutStream( String fullPath )
   { 	   	
       try
       { 
  	    return new FileOutputStream( fullPath );
       }
       catch ( Exception e )
       {
  	    return null;
       }
   } 
    
   //Will create not only the Specified path, but ALL
   // subdirectories
   // Returns true if the directories were created,
   // otherwise false
   private boolean createDirectories(String fullPath)
   {
  	 File file = new File(fullPath);
         return file.mkdirs();
   }
   
   //Splits an entry name into its file name and its path;
   //returns null if the name could not be split
   private String[] getPathAndFileName(String pathAndFile, boolean isDirectory)
   {
       String[] fileInfo = new String[2];
       if( pathAndFile == null || pathAndFile.equals(""))
       {
    	   fileInfo[FILE_NAME] = "";
           fileInfo[FILE_PATH] = "";
           return fileInfo;
       }

       String fileName = pathAndFile.replace('\\','/');
       
       try
       {
    	   if(isDirectory)
    	   {
    		   fileInfo[FILE_NAME] = "";
               if( fileName.endsWith("/"))
               {
        	   fileInfo[FILE_PATH] = pathAndFile.substring(0, pathAndFile.length()-1);
               }
               else
               {
        	   fileInfo[FILE_PATH] = pathAndFile;
               }
               return fileInfo;
    	   }
	    
    	   int lastSepIndex = fileName.lastIndexOf('/');
    	   if( lastSepIndex > 0)
    	   {
    		   fileInfo[FILE_NAME] = pathAndFile.substring(lastSepIndex+1);
               fileInfo[FILE_PATH] = pathAndFile.substring(0, lastSepIndex);
    	   }
    	   else
    	   {
    		   fileInfo[FILE_NAME] = fileName;
               fileInfo[FILE_PATH] = "";
    	   }
    	   return fileInfo;
       }
       catch( StringIndexOutOfBoundsException ex )
       {
    	   return null;
       }
   }
   
   // Dates are compared only to the minute.
   // A file is considered Newer if it has a greater modification time
   private int compareDates( Date existingDate, Date newDate )
   {
       long eMilli = existingDate.getTime();
       long nMilli = newDate.getTime();
       //convert to minutes
       eMilli =  eMilli/(1000*60);
       nMilli =  nMilli/(1000*60);
       
       long diff = eMilli - nMilli;
       int ret;
       
       if(diff > 0)
           ret = AFTER;
       else if (diff < 0)
           ret = BEFORE;
       else
           ret = SAME;
       
       return ret;
   }
   
   
   private boolean unconditionalCopyFile(String path)
   {
	    if ((path == null) || (path.equals("")))
	    {
		return true;
	    }
	    
	    path = path.toUpperCase();
	    
	    if (path.endsWith(".DB"))
	    {
		return true;
	    }
	    else
	    {
		return false;
	    }
   }

   private boolean versionCheck()
   {
       File file = new File("sys:system\\nidelay.nlm");

       if (file.exists())
	   return true;	   
       else
	   return false;
   }
   // + Code to process command parameters
   public void processCmdParams(String[] argv )
   {
       System.out.println("in processCmdParams");
       
       if (argv == null)
       {
           return;
       }
       
       for(int i = 0; i < argv.length; i++) 
       {
           StringTokenizer tokenStr = new StringTokenizer(argv[i]," =");
                       String keyword;
           String value;
           keyword = tokenStr.nextToken();
           
           keyword = keyword.toUpperCase();
           keyword = keyword.trim();
           
           System.out.println("keyword = '" + keyword + "'");

	   if (keyword.equals("/TEMPLATE"))
           {
               value = "";
                        if (tokenStr.hasMoreTokens())
                        {
                   value = tokenStr.nextToken();
               }
               
               if(!value.equals(""))
               {
		   rspFileName = value;
	       }
	   }
	   else
	       if( keyword.equals("/RF"))
	   {
	       value = "";
                        if (tokenStr.hasMoreTokens())
                        {
                   value = tokenStr.nextToken();
	       }

	       if(!value.equals(""))
	       {
		   overlayRspFile = value;
		   System.out.println("keyword = '" + keyword + "'=" + value);		   
		   }
	   }
	   else
		   if (keyword.equals("-UNCONDITIONALCOPY"))
	       {
		   copyAll = true;
		   }
	   else
		   if (keyword.equals("/CONFIGONLY"))
		   {
		   System.out.println("We have found our config only parameter.");
		   configOnly = true;
	       }
       }
       
       System.out.println("returning from processCmdParams");
   }
   // - Code to process command parameters

   public static void main(String[] args)
   {
      OSNISwitch ns = new OSNISwitch(args);
      ns.doProductInstallOrRemove();
      System.exit(0);
   }
}
