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

public class NISwitch implements Runnable
{
	//Codes to represent status of unjar method.
	private static final int OKAY                            =  0;
	
	private static final int INVALID_PARAMETER               = -1;
	private static final int COULD_NOT_OPEN_JAR_FILE         = -2;
	private static final int COULD_NOT_GET_ZIP_INPUT_STREAM  = -3;
	private static final int COULD_NOT_GET_OUTPUT_STREAM     = -4;
	private static final int COULD_NOT_CLOSE_OUTPUT_STREAM   = -5;
	private static final int IO_ERROR_WHILE_COPYING_FILE     = -6;
	
	// Constants to represent relationship of two dates
	public static final int BEFORE = -1;
	public static final int AFTER  =  1;
	public static final int SAME   =  0;
	
	//Constants to represent attributes.
	private static final int FILE_NAME  = 0;  //File name.
	private static final int FILE_PATH  = 1;  //Complete path (without the file name).
	
	//Attribute availability -- bit index
	private static final int USER_CONFIGURABLE = 0;
	private static final int DELETEABLE        = 1;
	private static final int MODIFIED          = 2;
	private static final int READABLE          = 3;
	private static final int WRITEABLE         = 4;
	private static final int SHAREABLE         = 5;
	private static final int SUBDIRECTORY      = 6;
	

	Process proc;
	Object pleaseWait = null;
	NativeMethods nm = null;  //object to access native methods

	boolean copyAll = false;    
	boolean configOnly = false;

	String rspFileName = "product.ni";
	String overlayRspFile = null;
	String excludeList = null;

	void parseArgsString(String inputStr, Vector<String> v)
	{
		String str = inputStr.trim();

		// find partitioning quotes
		int i1 = str.indexOf('\'');	
		int i2 = str.indexOf('"');

		char quote = ' ';
		int q;

		if (i2 != -1 && (i1 == -1 || i1 >= i2))
		{
			q = i2;
			quote = '\"';
		}
		else
		{
			q = i1;
			quote = '\'';
		}
	
		if (q == -1)
		{
			// parse this into the vector and end the recursion
			StringTokenizer st = new StringTokenizer(str," ");
			while (st.hasMoreTokens())
			{
				String s = st.nextToken();
				v.addElement(s);
			}
		}
		else 
		{
			if (q == 0)
			{
				// look for other pair of matches; an unclosed quote runs to the end
				if (str.indexOf(quote,1) == -1)
					str += quote;
				int q2 = str.indexOf(quote,1);
				String s1 = str.substring(1,q2);	
				String s2 = str.substring(q2+1,str.length());
	
				v.addElement(s1);
				
				// recurse on the rest of the string
				parseArgsString(s2,v);
			}
			else
			{
				// subdivide the string into 2
				String s1 = str.substring(0,q);
				String s2 = str.substring(q,str.length());
						
				// recurse against the new strings
				parseArgsString(s1,v);
				parseArgsString(s2,v);
			}
		}
	}
				
	// parse argument string for quotes
	String[] parseArgs(String inputStr)
	{
		if (inputStr == null)
			return new String[0];
		
		String str = inputStr.trim();
		Vector<String> v = new Vector<String>();
		parseArgsString(str, v);

		// transfer from vector to string array
		String [] a = new String[v.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = v.elementAt(i);
		return a;
	}

	public void run()
	{
		try
		{
			InputStream is = proc.getInputStream();
			InputStream es = proc.getErrorStream();

			while (proc != null)
			{
				while (true)
				{
					int ni = is.available(); 
					int ne = es.available();

					if (ni == 0 && ne == 0)
						break;

					for (int i = 0; i < ni; i++)
						System.out.write(is.read());
					for (int i = 0; i < ne; i++)
						System.out.write(es.read());
				}
				Thread.sleep(100);
			}
		}
		catch (Exception e)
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
		catch(Exception e) 
		{
		}

		t.stop();
		proc = null;
	}

	public void dumpArgs(String[] args)
	{
		System.out.println("Args:");
		for (int i = 0; i<args.length; i++)
			System.out.println("\t" + args[i]);
	}

	void doProductInstallOrRemove()
	{
		int val = 0;
		Object driver = null;
		if (configOnly == true)
		{
			doConfigOnly();
			return;
		}
		try
		{
			driver = constructObjectWithNoArgs("Driver");
			callMethodWithOneArg(driver, "setStartType",Integer.valueOf(1),int.class);

		}
		catch(Exception e)
		{
			System.out.println("Unable to instantiate the driver");
			printStackTrace(e);
		}      
		String niDirectory = "sys:\\ni";
		String niSrc = null;
		boolean initFailed = false;
		boolean doSetup = true;

		String classPath = System.getProperty("java.class.path");
	
	   String niArgs = null;
	   
	   if (classPath != null) 
	   {
		   StringTokenizer st = new StringTokenizer(classPath,";");
		   while (st.hasMoreTokens()) 
		   {
			   String token = st.nextToken();          
			   if(token.startsWith("ni.remove:"))
			   {
				   doSetup = false;
				   niArgs = token.substring(11, token.length() - 1);
				   if (niArgs.equals("")==true)
				   {
					   niArgs = null;
				   }
				   break;
			   }
			   else if(token.startsWith("ni.setup:"))
			   {
				   doSetup = true;
				   niArgs = token.substring(10, token.length() - 1);
				   if (niArgs.equals("")==true)
				   {
					   niArgs = null;
				   }
				   break;
			   }   
		   }
	   }
	   System.out.println("niArgs = " + niArgs);
	   
		String[] args = parseArgs(niArgs);
		dumpArgs(args);

		displayPleaseWait(doSetup);

		Object rf = null;
		try
		{
			if (doSetup)
			{
				File f = null;
				rf = openRF("sys:/ni/data/" + rspFileName, false);
				String niRelDir = getRFString(rf,"Initialization", "NISubdirectory");
				if (niRelDir == null)
					niRelDir = "update";
				niDirectory += "\\" + niRelDir;
				if (driver != null)
					callMethodWithOneArg(driver, "setNITargetRelativeDirectory",niRelDir,String.class);
				
				// perform additional cleanup of any possibly existing PDB files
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
				if (f.exists() == true)
				{
					val = unJar("sys:\\niship.jar", "sys:");
					f.delete();
				}
				if (args.length > 0)
				{
					niSrc = args[0]; // jar file
					putRFString(rf, "Initialization", "Install Full Path", niSrc);
					putRFString(rf, "Initialization", "Install Zip Path", niSrc);
				}
				else
				{
					niSrc = getRFString(rf, "Initialization", "Install Zip Path");
					if (niSrc == null)
						niSrc = getRFString(rf, "Initialization", "Install Full Path");
				}
	
				excludeList = getRFString(rf, "Initialization", "Jar Exclude List");
				if (excludeList != null)
				{
					// make upper case for comparisons
					excludeList = excludeList.toUpperCase();
					System.out.println("Jar exclude list = " + excludeList);
				}
				
				// process the source file location
				Object fl = constructObjectWithOneArg("FileLocation", niSrc, String.class);
				callMethodWithNoArgs(fl, "initialize");
				callMethodWithTwoArgs(fl, "validate",Boolean.FALSE,Boolean.FALSE,boolean.class,boolean.class);
				niSrc = (String)callMethodWithNoArgs(fl, "getPath");					

				System.out.println("NI Src = " + niSrc);
				putRFString(rf, "Initialization", "Source Drive Type", null);
				saveRF(rf);

				// unjar from the specified directory
				niSrc = (String)callMethodWithNoArgs(fl, "getLocalPath");					
				searchForZips(niSrc + "/install/zip",niDirectory);
				// process the zips in c:\nwupdate\install\zip
				searchForZips("c:\\nwupdate\\install\\zip",niDirectory, false);  // don't check version
			}
			else
			{
				if (args.length < 3)
					initFailed = true;
				else
				{
					rf = openRF("sys:\\ni\\data\\remove.rsp", true);        
					putRFString(rf, "Initialization", "InstallationMode", "Uninstall");
					putRFString(rf, "Initialization", "Action", "Remove");
					
					putRFString(rf, "Initialization", "NISubdirectory", args[0]);
					putRFString(rf, "Initialization", "Product", args[1]);
					putRFString(rf, "Initialization", "ProductID", args[2]);
					if (args.length > 3)
					{									
						putRFString(rf, "Initialization", "ProductLocation", args[3]);
						if (args.length > 4)
							putRFString(rf, "Initialization", "ProductLocationSession", args[4]);									
					}
					putRFString(rf, "Selected Nodes", args[1], "ALL");
					saveRF(rf);
				}
				if (args[0] != null && !args[0].equals(""))
				{
					niDirectory += "\\" + args[0];
				}
			}
			if (initFailed == false)
			{
				if (!createScript(doSetup, niDirectory, args))
					initFailed = true;
				else if (doSetup)
					Runtime.getRuntime().exec("dosetup.ncf");
				else
					Runtime.getRuntime().exec("doremove.ncf");
			}
		}
		catch (Throwable e)
		{
			printStackTrace(e);
			initFailed = true;
		}
		removePleaseWait();
		if (initFailed)
		{
			if (doSetup)
				System.out.println("The product could not be installed due to an initialization error.");
			else
				System.out.println("The product could not be removed due to an initialization error.");
			return;
		}
	}
	
	private void doConfigOnly()
	{
		try
		{
			Object rf = openRF("sys:/ni/data/" + rspFileName, false);
			String niDirectory = "sys:\\ni";
			String niRelDir = getRFString(rf,"Initialization", "NISubdirectory");
			if (niRelDir != null)
				niDirectory += "\\" + niRelDir;

			excludeList = getRFString(rf, "Initialization", "Jar Exclude List");
			if (excludeList != null)
			{
				// make upper case for comparisons
				excludeList = excludeList.toUpperCase();
				System.out.println("Jar exclude list = " + excludeList);
			}
			createScript(true, niDirectory, null);
		}
		catch(Exception e)
		{
			printStackTrace(e);
		}

	}
	
	// search the zip files in the specified location and unzip their contents
	public void searchForZips(String spath,String dpath) throws Exception
	{
		searchForZips(spath, dpath, true);
	}

	public void searchForZips(String spath,String dpath, boolean conditional) throws Exception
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
			if (list != null && location != null)
			{
				while (list.hasMoreElements())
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
			String msg = "Unable to unzip the required files from " + spath + "." + "  Error was " + e.getMessage();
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
			while (list.hasMoreElements())
			{
				String file = (String) list.nextElement();
				String fileUp = file.toUpperCase();
				if (fileUp.endsWith(".PDB"))
				{
					File f = new File(dpath + "\\" + file);
					if (f.exists())
					{
						BitSet newAttrs = new BitSet();
						
						// reset the attributes so the file can be deleted
						newAttrs.set(DELETEABLE); 
						newAttrs.set(WRITEABLE);
						newAttrs.set(MODIFIED); 
						newAttrs.set(READABLE);
						
						Object nr = constructObjectWithNoArgs("NINativeRoutines");
						callMethodWithTwoArgs(nr, "setStreamAttributes",dpath + "\\" + file,newAttrs,String.class,BitSet.class);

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

	// create a script to execute upon reload
	public boolean createScript(boolean setupFlag, String niBaseName,String[] args) throws IOException
	{
		FileWriter fw;
		if (setupFlag)
			fw = new FileWriter("sys:\\system\\dosetup.ncf");
		else
			fw = new FileWriter("sys:\\system\\doremove.ncf");

		PrintWriter pw = new PrintWriter(fw);
		pw.println("; This is a computer-generated file, do not edit");
		pw.println(";");

		Object cfgFile = null;
		try
		{
			cfgFile =openRF(niBaseName + "\\bin\\install.cfg", false);
		}
		catch(Exception e)
		{
			System.out.println("could not open config file");
		}
		
		if (cfgFile != null)
		{
			try
			{
				// get the deletes right away, we'll reuse this object
				Vector list = (Vector)callMethodWithTwoArgs(cfgFile,"getKeyList", "NETWARE_DELETE",null,String.class,String.class);
					
				if (list !=  null)
				{
					for (int i = 0; i < list.size(); i++)
					{
						System.out.println("deleting " + list.elementAt(i));
						File f = new File((String)list.elementAt(i));
						if (f.exists())
							f.delete();
					}
				}

				// process the search path
				list = (Vector)callMethodWithTwoArgs(cfgFile,"getKeyList", "NETWARE_PATH",null,String.class,String.class);					
				if (list != null)
				{
					for (int i = 0; i < list.size(); i++)
					{
						System.out.println("adding to search " + list.elementAt(i));
						pw.println("search add " + list.elementAt(i));
					}
					pw.println("search add " + niBaseName + "\\bin");
					pw.println("envset NIPATH=");
				}
				else
					setupPath(pw,niBaseName);
			}
			catch(Exception e)
			{
				printStackTrace(e);
				pw.close();
				return false;
			}
         }
		else
		{
			setupPath(pw,niBaseName);
		}

		// process the nipath
		try
		{
			Object location = constructObjectWithOneArg("FileLocation",niBaseName + "\\lib", String.class);
			Enumeration list = (Enumeration)callMethodWithNoArgs(location, "list");
			while (list.hasMoreElements())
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
				// process the classpath entries
				Vector list = (Vector)callMethodWithTwoArgs(cfgFile,"getKeyList", "NETWARE_CLASSPATH",null,String.class,String.class);	
				if (list != null)
				{
					for (int i = 0; i < list.size(); i++)
					{
						System.out.println("adding to search " + list.elementAt(i));
						pw.println("envset NIPATH=$NIPATH;" + list.elementAt(i));
					}
				}
				else
					setupPath2(pw);
                }
			catch(Exception e)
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
			String str = "java=java -neh -mx256M -ss192K -mp0 -envCWD=" + path + " -envPATH=" + path + ";$PATH -classpath $nipath com.novell.application.install.Setup /template=" + rspFileName + " /nisetup /OUTPUT_TO_FILE ";
			if (overlayRspFile != null)
				str = str.concat(" /rf=" + overlayRspFile);
			System.out.println("Load Line= " + str);
			pw.println("load NIDelay 10000 \"" + str + "\"");
		}
		else
			pw.println("java -neh -mx256M -ss192K -mp0 -envCWD=" + path + " -envPATH=" + path + ";$PATH -classpath $nipath com.novell.application.install.Setup /OUTPUT_TO_FILE /template=remove.rsp /REMOVE ");

		System.out.println("return from creating script");
		
		pw.flush();
		pw.close();

		return true;
	}

	private void setupPath(PrintWriter pw,String niBaseName)
	{
		pw.println("search add sys:\\java\\bin");
		pw.println("search add sys:\\java\\nwgfx\\bin");
		pw.println("search add sys:\\java\\nwgfx");
		pw.println("search add sys:\\java\\njclv2\\bin");
		pw.println("search add " + niBaseName + "\\bin");
		pw.println("envset NIPATH=" + niBaseName + "\\lib");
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
		// always exclude nisetup.jar
		if (name.endsWith("NISETUP.JAR"))
			return false;

		// don't include nitools
		if (name.endsWith("NITOOLS.JAR"))
			return false;

		// a whole entry of the list, whether commas, semicolons, spaces or a path set it off
		if (excludeList != null && (";" + excludeList.replaceAll("[,;\\s\\\\/:]+", ";") + ";").indexOf(";" + name + ";") != -1)
		{
			System.out.println("Excluded from classpath: " + name);
			return false;
		}

		int MAX_EXTENSIONS = 2;
		String[] files = new String[MAX_EXTENSIONS];

		files[0] = ".ZIP";
		files[1] = ".JAR"; 

		for (int i = 0; i < MAX_EXTENSIONS; i++)
		{
			if (name.endsWith(files[i]))
				return true;
		}
		return false;
	}

	public void displayPleaseWait(boolean setupFlag)
	{
		try
		{
			Object mf = constructObjectWithNoArgs("PropertiesMsgFile");
			String waitTitle = "Please Wait";
			String waitMessage = "Please Wait";
			String waitTitleKey = "Driver.Wait";
			String waitMessageKey = "Progress.Copying";
			String msg = (String) callMethodWithOneArg(mf, "getMessage", waitTitleKey, String.class);
			if (msg.equals(waitTitleKey) == false)
				waitTitle = msg;
			if (setupFlag)
			{
				msg = (String) callMethodWithOneArg(mf, "getMessage", waitMessageKey, String.class);
				if (msg.equals(waitMessageKey) == false)
					waitMessage = msg;
			}
			else
				waitMessage = waitTitle;
			pleaseWait = constructObjectWithTwoArgs("PleaseWaitBox", waitTitle, waitMessage, String.class,String.class);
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
				callMethodWithNoArgs(pleaseWait, "dispose");
		}
		catch (Exception e)
		{}
	}

   /**
    *  opens a ResponseFile to be accessed.
    *  @param path String that specifies the absolute path (in file system
    *         format) to the response file.
    *  @param newFile boolean that indicates whether or not this is a new 
    *         response file or a pre-existing one.
    *  @return  A ResponseFile object as an Object
    */
	Object openRF(String path, boolean newFile) throws Exception
	{
		System.out.println("Trying to open " + path);
		Object rf = constructObjectWithOneArg("ResponseFile", path, String.class);
		callMethodWithTwoArgs(rf,"initialize", Boolean.valueOf(newFile), Boolean.FALSE,boolean.class, boolean.class);

		return rf;
	} 

	Object saveRF(Object rf) throws Exception
	{
		return callMethodWithThreeArgs(rf,"putString", null, null, null,String.class,String.class,String.class);
	}


	String getRFString(Object rf, String section, String key) throws Exception
	{
		return (String)callMethodWithTwoArgs(rf,"getString", section, key, String.class,String.class);
	}

	void putRFString(Object rf, String section, String key, String value) throws Exception
	{
		callMethodWithThreeArgs(rf,"putString", section, key, value,String.class,String.class,String.class);
	}

	Class getClass(String className) throws Exception
	{
		Class cls;
		try
		{
			cls = Class.forName("com.novell.application.install.util." + className);
		}
		catch(Exception e)
		{
			cls = Class.forName("com.novell.application.install." + className);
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
		Class[] types = new Class[1];

		types[0] = arg1Type;
		Constructor constructor = cls.getConstructor(types);

		Object[] args = new Object[1];
		args[0] = arg1;

		return constructor.newInstance(args);
	}

	Object constructObjectWithTwoArgs(String className, Object arg1, Object arg2, Class arg1Type,Class arg2Type) throws Exception
	{
		Class cls = getClass(className);
		Class[] types = new Class[2];

		types[0] = arg1Type;
		types[1] = arg2Type;
	
		Constructor constructor = cls.getConstructor(types);

		Object[] args = new Object[2];
		args[0] = arg1;
		args[1] = arg2;
				
		return constructor.newInstance(args);
	}

	Object constructObjectWithThreeArgs(String className, Object arg1, Object arg2, Object arg3, Class arg1Type, Class arg2Type, Class arg3Type) throws Exception
	{
		Class cls = getClass(className);
		Class[] types = new Class[3];

		types[0] = arg1Type;
		types[1] = arg2Type;
		types[2] = arg3Type;
	
		Constructor constructor = cls.getConstructor(types);

		Object[] args = new Object[3];
		args[0] = arg1;
		args[1] = arg2;
		args[2] = arg3;
				
		return constructor.newInstance(args);
	}

	Object callMethodWithNoArgs(Object object, String methodName) throws Exception
	{
		Class[] types = new Class[0];
				
		Method method = object.getClass().getDeclaredMethod(methodName, types);
		Object[] args = new Object[0];
		return method.invoke(object, args);
	}

	Object callMethodWithOneArg(Object object, String methodName, Object arg1, Class arg1Type) throws Exception
	{
		Class[] types = new Class[1];
		types[0] = arg1Type;
		Method method = object.getClass().getMethod(methodName, types);
		Object[] args = new Object[1];
		args[0] = arg1;
		return method.invoke(object, args);
	}

	Object callMethodWithTwoArgs(Object object, String methodName, Object arg1, Object arg2, Class arg1Type, Class arg2Type) throws Exception
	{
		Class[] types = new Class[2];
		types[0] = arg1Type;
		types[1] = arg2Type;

		Method method = object.getClass().getMethod(methodName, types);
		Object[] args = new Object[2];
		args[0] = arg1;
		args[1] = arg2;
				
		return method.invoke(object, args);
	}

	Object callMethodWithThreeArgs(Object object, String methodName, Object arg1, Object arg2, Object arg3, Class arg1Type, Class arg2Type, Class arg3Type) throws Exception
	{
		Class[] types = new Class[3];
		types[0] = arg1Type;
		types[1] = arg2Type;
		types[2] = arg3Type;

		Method method = object.getClass().getMethod(methodName, types);
		Object[] args = new Object[3];
		args[0] = arg1;
		args[1] = arg2;
		args[2] = arg3;
				
		return method.invoke(object, args);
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
		int ret = OKAY;
		long   fileSize = 0;
		Date   dateTime = null;
		
		BitSet fileAttributes  = new BitSet();
		fileAttributes.set(WRITEABLE);
		fileAttributes.set(READABLE);
		fileAttributes.set(MODIFIED);
		fileAttributes.set(DELETEABLE);
		
		if ((isEmpty(jarPath) == true) || (isEmpty(parentDestinationPath) == true))
		{
			return INVALID_PARAMETER;
		}
		ZipInputStream zInput = null;
		try
		{
			InputStream iStream = null;

			if (location ==  null)
				iStream  = getInputStream(jarPath);
			else
				iStream = (InputStream) callMethodWithOneArg(location, "getInputStream", jarPath, String.class);

			if (iStream == null)
			{
				System.out.println("NISwitch.unJar:Unable to open the jar file: " + jarPath);
				ret = COULD_NOT_OPEN_JAR_FILE;
				return ret;
			}

			zInput = new ZipInputStream(iStream);
			if (zInput == null)
			{
				System.out.println("NISwitch.unJar:Unable to open a zipInputStream for file: " + jarPath);
				ret = COULD_NOT_GET_ZIP_INPUT_STREAM;
				return ret;
			}

			boolean doVersionCheck = conditional;
			
			if (doVersionCheck)
				doVersionCheck = versionCheck();
			
			String  workName = "";
			String[] fileInfo = null;
			
			String fullPath = null;
			String createDirPath = null;
			
			ZipEntry ze = zInput.getNextEntry();
			boolean isDir = false;
			while (ze != null)
			{
				workName = ze.getName();
				if (workName == null) workName = "";
				
				if (!staysInsideDestination(workName))
				{
					System.out.println("NISwitch.unJar:Skipping entry outside the destination: " + workName);
					ze = zInput.getNextEntry();
					continue;
				}
				
				isDir = ze.isDirectory();

				fileInfo = getPathAndFileName(workName, isDir);
				if (fileInfo == null)
				{
					fileInfo = new String[2];
					fileInfo[FILE_NAME] = "";
					fileInfo[FILE_PATH] = "";
				}
				
				createDirPath = null;
				//do some setup required for creating directories.
				if (parentDestinationPath.endsWith("\\") || (parentDestinationPath.endsWith("/")))
					createDirPath =  parentDestinationPath + fileInfo[FILE_PATH];
				else
					createDirPath =  parentDestinationPath + "\\" + fileInfo[FILE_PATH];

				//create the required output directories
				createDirectories(createDirPath);

				if (isDir)
				{
					ze = zInput.getNextEntry();
					continue;
				}
				
				fileSize = ze.getSize();
				long time = ze.getTime();
				dateTime = new Date(time);
				fullPath = createDirPath + "\\" + fileInfo[FILE_NAME];

				ret = copy(zInput, fullPath, fileSize, dateTime, fileAttributes, doVersionCheck);
				if (ret != OKAY)
				{
					System.out.println("NISwitch.unjar:Unable to copy: " + fullPath);
				}
				ze = zInput.getNextEntry();
			}
			zInput.close();
			ret = OKAY;
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			ret = IO_ERROR_WHILE_COPYING_FILE;
			try
			{
				if (zInput != null)
					zInput.close();
			}
			catch(IOException ioe)
			{
			}
		}
		
		return ret;
	}

	//Returns false if the entry name is absolute or climbs above the destination folder.
	private boolean staysInsideDestination(String entryName)
	{
		String name = entryName.replace('\\', '/');
		if (name.startsWith("/") || name.indexOf(':') != -1)
			return false;
		StringTokenizer st = new StringTokenizer(name, "/");
		while (st.hasMoreTokens())
		{
			if (st.nextToken().trim().equals(".."))
				return false;
		}
		return true;
	}

	private void delay(long milliSeconds)
	{
		try
		{
			Thread.sleep(milliSeconds);
		}
		catch(InterruptedException ie)
		{
			//do nothing.
		}
	}

	private OutputStream setFileAttributesToNormalAndGetStream(String fullPath)
	{
		OutputStream oStream = null;

		BitSet newAttrs = new BitSet();

		newAttrs.set(WRITEABLE);    
		newAttrs.set(READABLE);     
		newAttrs.set(MODIFIED);     
		newAttrs.set(DELETEABLE);     

		nm.setStreamAttributes(fullPath, newAttrs);

		// try again
		oStream = getOutStream(fullPath);
		return oStream;
	}


	private OutputStream getOutputStream(String fileName)
	{
		OutputStream oStream = null;
		// opening the stream may fail, so retry a few times
		for (int indx = 0; indx < 6; indx++)
		{
			oStream = getOutStream(fileName);
			if (oStream != null)
			{
				//got an output stream.
				break;
			}
	
			//could not get output stream.
			oStream = setFileAttributesToNormalAndGetStream(fileName);
			if (oStream != null)
			{
				break;
			}
	
			if (indx > 4)
			{
				System.out.println("NISwitch.getOutputStream:Could not get an output stream for file: " + fileName);
				return null;
			}
			delay(5000);
		}//for
		return oStream;
	}
	


	private int copy(ZipInputStream iStream, 
				 	 String fullPath, 
				 	 long finalSize, 
				 	 Date dateTime,
					 BitSet fileAttributes,
					 boolean doVersionCheck)
	{
		int ret = OKAY;
		boolean unconditionalCopy = false;
		if (doVersionCheck)
		{
			unconditionalCopy = unconditionalCopyFile(fullPath);
		}
		else
		{
			unconditionalCopy = true;
		}
		
		// If specified, force copying of all files
		if (copyAll == true)
		{
			unconditionalCopy = true;
		}
		
		if (unconditionalCopy == false)
		{
			//Before doing a copy operation, check to see if the file exists.
			//If it does, then check to see if the existing file (based on the
			//time stamp) is newer than the source file.  If so, then don't copy.
			Date destDateTime = nm.getDateAndTime(fullPath);
			if ((dateTime != null) && (destDateTime != null))
			{
				if (compareDates(destDateTime, dateTime) == AFTER)
				{
					System.out.println("NISwitch.copy:Skipping copy of file " + fullPath +
							  " because existing file date was newer.");
					return OKAY;
				}
			}
		}
		
		//Proceed with the copy.
		byte[] localBuffer = new byte[4096];
	
		OutputStream oStream = getOutputStream(fullPath);
		if (oStream == null)
		{
				return COULD_NOT_GET_OUTPUT_STREAM;
		}
			
		try
		{
			if (finalSize != 0)
			{
				int readLen = 0;
				while (readLen != -1)
				{
					readLen = iStream.read(localBuffer);
					if (readLen == -1) break;
					try
					{
						oStream.write(localBuffer, 0, readLen);
					}
					catch(Exception e)
					{
						// write could fail, retry a few times
						for (int indx = 0; indx < 5; indx++)
						{
							try
							{
								delay(2000);
								oStream.write(localBuffer, 0, readLen);
								break;
							}
							catch(Exception ignore)
							{
								if (indx < 4)
								{
									continue;
								}
								throw new Exception("Could not Write.");
							}
						}//for
					
					}
				}//while
			}//if size
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ret = IO_ERROR_WHILE_COPYING_FILE;
		}
		finally
		{
			try
			{
				oStream.close();
				if (ret == OKAY)
				{
					setFileMetaData(fullPath, dateTime, fileAttributes);
				}
			}
			catch(Exception e)
			{
				ret = COULD_NOT_CLOSE_OUTPUT_STREAM;
			}
		}
		return ret;
	} 

	private void setFileMetaData(String fullPath, Date dateTime, BitSet fileAttributes)
	{
		if (isEmpty(fullPath) == true)
		{
			//File name must not be empty.
			return;
		}
				
		if (dateTime == null) 
		{
			dateTime = new Date();
		}
	
		nm.setDateAndTime(fullPath, dateTime);
		
		if (fileAttributes == null)
		{
			fileAttributes = new BitSet();
			fileAttributes.set(WRITEABLE);
			fileAttributes.set(READABLE);
			fileAttributes.set(MODIFIED);
			fileAttributes.set(DELETEABLE);
		}
		
		nm.setStreamAttributes(fullPath, fileAttributes);
		return;
	}
	
	private boolean isEmpty(String value)
	{
		boolean ret = true;
		
		if ((value != null) && (!value.equals("")))
		{
			ret = false;
		}
		return(ret);
	}
	
	
	//Opens the file whose name and path are represented by the parameter 'fullPath'
	//for reading; returns null if it does not exist.
	private InputStream  getInputStream(String fullPath)
	{
		try
		{
			File file = new File(fullPath);
			if (file.exists())
			{
				return new FileInputStream(file);
			}
			else
			{
				return null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private OutputStream getOutStream(String fullPath)
	{
		try
		{
			return new FileOutputStream(fullPath);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	//Create all directories required to create the file whose name and path are represented
	//by the parameter 'fullPath'.  This function will not create the actual file.
	private boolean createDirectories(String fullPath)
	{
		File file = new File(fullPath);
		return file.mkdirs();
	}
	
	//Convert an input string into its representative file name and path (directory)
	//components.
	private String[] getPathAndFileName(String pathAndFile, boolean isDirectory)
	{
		String[] fileInfo = new String[2];
		// File path is fileInfo(1).	

		if ((pathAndFile == null) || (pathAndFile.equals("")))
		{
			fileInfo[FILE_NAME] = "";
			fileInfo[FILE_PATH] = "";
			
			return fileInfo;
		}
		
		String fileName = pathAndFile.replace('\\', '/');
		
		try
		{
			if (isDirectory)
			{
				fileInfo[FILE_NAME] = "";
				
				// clear out the trailing slash
				if (fileName.endsWith("/"))
					fileInfo[FILE_PATH] = pathAndFile.substring(0, pathAndFile.length() - 1);
				else
					fileInfo[FILE_PATH] = pathAndFile;
				return fileInfo;
			}
			
			int lastSepIndex = fileName.lastIndexOf('/');
			if (lastSepIndex > 0)
			{
				fileInfo[FILE_NAME] = pathAndFile.substring(lastSepIndex + 1);
				fileInfo[FILE_PATH] = pathAndFile.substring(0, lastSepIndex);
			}
			else
			{
				fileInfo[FILE_NAME] = fileName;
				fileInfo[FILE_PATH] = "";
			}
		}
		catch(StringIndexOutOfBoundsException ex)
		{
			return null;
		}
		
		return fileInfo;
	}
	
   
   //Return -1, 0 or +1 depending on whether or not existingDate is
   //before, same or after newDate.
	private int compareDates(Date existingDate, Date newDate)
	{
		long eMilli = existingDate.getTime();
		long nMilli = newDate.getTime();

		//Comparing down to the minute
		eMilli = eMilli / (60 * 1000);
		nMilli = nMilli / (60 * 1000);
		
		long diff = eMilli - nMilli;
		int ret = SAME;
		if (diff > 0)
		{
			ret = AFTER;
		}
		else
		{
			if (diff < 0)
			{
				ret = BEFORE;
			}
		} 
		return ret;
	}
	
	private boolean unconditionalCopyFile(String path)
	{
		if (path == null)
		{
			return true;
		}
		
      if (path.equals(""))
		{
			return true;
		}
		
		path = path.toUpperCase();
		if (path.endsWith(".DB"))
		{
			return true;
		}
		
		return false;
	}
	
	private boolean versionCheck()
	{
		File file = new File("sys:system\\nidelay.nlm");
		if (file.exists())
			return true;
		else
			return false;
	}

	public void processCmdParams(String[] argv)
	{
	   System.out.println("in processCmdParams");
		if (argv == null) return;
		
		for (int i = 0; i < argv.length; i++)
		{
			StringTokenizer tokenStr = new StringTokenizer(argv[i], " =");
			String keyword = tokenStr.nextToken();
         keyword = keyword.toUpperCase();
			keyword = keyword.trim();
			System.out.println("keyword = '"+keyword+"'");
			if (keyword.equals("/TEMPLATE"))
			{
				String value = "";
				if (tokenStr.hasMoreTokens()) 
			   	value = tokenStr.nextToken();
			  	if (!value.equals(""))
					rspFileName = value;	  		
				continue;
			}
			
			if (keyword.equals("/RF"))
			{
				String value = "";
				if (tokenStr.hasMoreTokens()) 
			   	value = tokenStr.nextToken();
			  	if (!value.equals(""))
				{
					System.out.println("keyword = '"+keyword+"'="+value);

					overlayRspFile = value;
				}
				continue;
			}
			
			// If specified, force copying of all files from .jar/.zip files.
			if (keyword.equals("-UNCONDITIONALCOPY"))
			{
				copyAll = true;
				continue;
			}
			if (keyword.equals("/CONFIGONLY"))
			{
				System.out.println("We have found our config only parameter.");
			    configOnly = true;
				continue;
			}
		}
		System.out.println("returning from processCmdParams");
	}

	public NISwitch(String[] args)
	{
		processCmdParams(args);

		// construct native methods object
		nm = new NativeMethods();
	}

	public static void main(String[] args)
	{
		// is this a setup or removal - check for unique props
	
	   NISwitch ns = new NISwitch(args);
		ns.doProductInstallOrRemove();

		System.exit(0);
	}
}
