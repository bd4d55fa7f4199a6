import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Starts each switch as the README does, on the server stand-in with a volumes folder of its own.
 */
@RunWith(Parameterized.class)
public class SwitchJobsTest
{
	static final long OLD = 1577880000000L;  // 2020-01-01, the time of every zip entry

	@Parameters(name = "{0}")
	public static Collection<Object[]> switches()
	{
		return Arrays.asList(new Object[][] { { "NISwitch" }, { "OSNISwitch" } });
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	final String switchClass;
	File volumes;

	public SwitchJobsTest(String switchClass)
	{
		this.switchClass = switchClass;
	}

	@Before
	public void newVolumes() throws Exception
	{
		volumes = tmp.newFolder();
	}

	@Test
	public void install() throws Exception
	{
		source("[Initialization]\nSource Drive Type=CD\n",
			"[NETWARE_DELETE]\nsys:\\old\\gone.txt\n\n[NETWARE_PATH]\nsys:\\java\\extra\n\n[NETWARE_CLASSPATH]\nsys:\\java\\lib\\x.zip\n");
		zip("sys/niship.jar", "ni/update/help/h.txt", "help");
		zip("sys/product.jar", "prod/p.txt", "prod");
		write("sys/ni/update/data/products/stale.pdb", "");
		write("sys/old/gone.txt", "");

		String out = start("ni.setup:'sys:\\src'");

		assertFalse(out, out.contains("initialization error"));
		assertEquals("A", read("sys/ni/update/lib/a.jar"));
		assertEquals("help", read("sys/ni/update/help/h.txt"));
		assertEquals("prod", read("sys/prod/p.txt"));
		assertFalse(file("sys/niship.jar").exists() || file("sys/product.jar").exists());
		assertFalse(file("sys/ni/update/data/products/stale.pdb").exists() || file("sys/old/gone.txt").exists());
		assertEquals("[Initialization]\nInstall Full Path=sys:\\src\nInstall Zip Path=sys:\\src\n\n", read("sys/ni/data/product.ni"));
		String script = read("sys/system/dosetup.ncf");
		assertTrue(script, script.contains("search add sys:\\java\\extra\nsearch add sys:\\ni\\update\\bin\nenvset NIPATH=\n"));
		assertTrue(script, script.contains("envset NIPATH=$NIPATH;sys:\\ni\\update\\lib\\a.jar\n"));
		assertTrue(script, script.contains("envset NIPATH=$NIPATH;sys:\\java\\lib\\x.zip\nload NIDelay 10000 \"java=java"));
		assertTrue(consoleLog().contains("/template=product.ni /nisetup"));
	}

	@Test
	public void remove() throws Exception
	{
		file("sys/ni/data").mkdirs();
		String out = start("ni.remove:'update MyProduct 42'");

		assertEquals("[Initialization]\nInstallationMode=Uninstall\nAction=Remove\nNISubdirectory=update\nProduct=MyProduct\nProductID=42\n\n"
			+ "[Selected Nodes]\nMyProduct=ALL\n\n", read("sys/ni/data/remove.rsp"));
		String script = read("sys/system/doremove.ncf");
		// no install.cfg: the built-in defaults
		assertTrue(script, script.contains("search add sys:\\java\\njclv2\\bin\nsearch add sys:\\ni\\update\\bin\nenvset NIPATH=sys:\\ni\\update\\lib\n"));
		assertTrue(script, script.endsWith("sys:\\java\\lib\\jclient.jar\njava -neh -mx256M -ss192K -mp0 -envCWD=sys:\\ni\\update\\bin"
			+ " -envPATH=sys:\\ni\\update\\bin;$PATH -classpath $nipath com.novell.application.install.Setup /OUTPUT_TO_FILE /template=remove.rsp /REMOVE \n"));
		assertTrue(out, consoleLog().startsWith("== doremove.ncf\n"));

		// a location given without its session
		out = start("ni.remove:'update MyProduct 42 sys:\\apps'");
		assertTrue(out, read("sys/ni/data/remove.rsp").contains("ProductID=42\nProductLocation=sys:\\apps\n\n"));
	}

	@Test
	public void configOnlyRewritesTheScriptWithItsExclusions() throws Exception
	{
		write("sys/ni/data/other.ni", "[Initialization]\nNISubdirectory=prod\nJar Exclude List=x.jar,old.zip\n");
		write("sys/ni/prod/bin/install.cfg", "[NETWARE_PATH]\nsys:\\java\\bin\n");
		for (String name : new String[] { "a.jar", "b.ZIP", "x.jar", "old.zip", "NISETUP.JAR", "nitools.jar", "readme.txt" })
			write("sys/ni/prod/lib/" + name, "");
		write("sys/src/install/zip/a.zip", "not unpacked");

		start(null, "/configonly", "/template=other.ni", "/rf=over.rsp");

		String script = read("sys/system/dosetup.ncf");
		assertTrue(script, script.contains("envset NIPATH=$NIPATH;sys:\\ni\\prod\\lib\\a.jar\n"));
		assertTrue(script, script.contains("envset NIPATH=$NIPATH;sys:\\ni\\prod\\lib\\b.ZIP\n"));
		assertFalse(script, script.matches("(?s).*(x.jar|old.zip|NISETUP|nitools|readme).*"));
		// the section that install.cfg has, and the defaults for the one it lacks
		assertTrue(script, script.startsWith("; This is a computer-generated file, do not edit\n;\nsearch add sys:\\java\\bin\nsearch add sys:\\ni\\prod\\bin\nenvset NIPATH=\n"));
		assertTrue(script, script.endsWith("sys:\\java\\lib\\jclient.jar\nload NIDelay 10000 \"java=java -neh -mx256M -ss192K -mp0 -envCWD=sys:\\ni\\prod\\bin"
			+ " -envPATH=sys:\\ni\\prod\\bin;$PATH -classpath $nipath com.novell.application.install.Setup /template=other.ni /nisetup /OUTPUT_TO_FILE  /rf=over.rsp\"\n"));
		Thread.sleep(500);
		assertFalse(file("sys/system/console.log").exists() || file("sys/ni/prod/lib/A.jar").exists());
	}

	@Test
	public void newerFilesAreKeptOnlyWhenTheServerChecksVersions() throws Exception
	{
		// nidelay.nlm present: a newer copy is kept, but not a .DB file, nor one from c:\nwupdate
		installOverNewerFiles(true);
		assertEquals("newer", read("sys/ni/update/data/keep.txt"));
		assertEquals("zipped", read("sys/ni/update/data/nodes.DB"));
		assertEquals("zipped", read("sys/ni/update/data/upd.txt"));
		assertEquals(OLD, file("sys/ni/update/data/nodes.DB").lastModified());
		// an entry that leaves the NI folder is skipped
		assertFalse(file("sys/ni/escape.txt").exists());

		installOverNewerFiles(false);
		assertEquals("zipped", read("sys/ni/update/data/keep.txt"));

		installOverNewerFiles(true, "-unconditionalcopy");
		assertEquals("zipped", read("sys/ni/update/data/keep.txt"));
	}

	@Test
	public void initializationErrors() throws Exception
	{
		source("[Initialization]\n", "");
		assertTrue(start("ni.setup:'sys:\\nosuch'").contains("The product could not be installed due to an initialization error."));
		assertFalse(file("sys/system/dosetup.ncf").exists());

		assertTrue(start("ni.remove:'update MyProduct'").contains("The product could not be removed due to an initialization error."));
		assertFalse(file("sys/ni/data/remove.rsp").exists() || file("sys/system/doremove.ncf").exists());

		file("sys/ni/data/product.ni").delete();
		assertTrue(start("ni.setup:'sys:\\src'").contains("The product could not be installed due to an initialization error."));
		assertNull(file("sys/ni/update/lib").list());
	}

	// the response file, and a source sys:\src whose zip holds lib\a.jar and bin\install.cfg
	void source(String responseFile, String installCfg) throws Exception
	{
		write("sys/ni/data/product.ni", responseFile);
		zip("sys/src/install/zip/one.zip", "lib/a.jar", "A", "bin/install.cfg", installCfg, "../escape.txt", "E");
	}

	void installOverNewerFiles(boolean nidelay, String... options) throws Exception
	{
		volumes = tmp.newFolder();
		source("[Initialization]\n", "");
		zip("sys/src/install/zip/two.zip", "data/keep.txt", "zipped", "data/nodes.DB", "zipped");
		zip("c/nwupdate/install/zip/upd.zip", "data/upd.txt", "zipped");
		for (String name : new String[] { "keep.txt", "nodes.DB", "upd.txt" })
			write("sys/ni/update/data/" + name, "newer");
		if (nidelay)
			write("sys/system/nidelay.nlm", "");
		start("ni.setup:'sys:\\src'", options);
	}

	// runs the switch with the token in its class path (none for null) and returns what it printed
	String start(String token, String... options) throws Exception
	{
		String classPath = token == null ? "target/classes" : "target/classes:;" + token + ";";
		String[] command = { "stubs/server/run", "java", "-cp", classPath, switchClass };
		ProcessBuilder pb = new ProcessBuilder(concat(command, options)).redirectErrorStream(true);
		pb.environment().put("SERVER_VOLUMES", volumes.getPath());
		pb.environment().remove("DISPLAY");
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	static String[] concat(String[] a, String[] b)
	{
		String[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	// the console log, once the console has written it
	String consoleLog() throws Exception
	{
		for (int i = 0; i < 100 && !read("sys/system/console.log").contains(" /OUTPUT_TO_FILE "); i++)
			Thread.sleep(100);
		return read("sys/system/console.log");
	}

	File file(String path)
	{
		return new File(volumes, path);
	}

	void write(String path, String text) throws Exception
	{
		file(path).getParentFile().mkdirs();
		Files.writeString(file(path).toPath(), text);
	}

	String read(String path) throws Exception
	{
		return file(path).exists() ? Files.readString(file(path).toPath()) : "";
	}

	// a zip of entries (name, text, name, text...), each of the time OLD
	void zip(String path, String... entries) throws Exception
	{
		file(path).getParentFile().mkdirs();
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file(path)));
		for (int i = 0; i < entries.length; i += 2)
		{
			ZipEntry entry = new ZipEntry(entries[i]);
			entry.setTime(OLD);
			zos.putNextEntry(entry);
			zos.write(entries[i + 1].getBytes());
		}
		zos.close();
	}
}
