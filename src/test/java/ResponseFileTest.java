/*
 * Round-trips a response file through ResponseFile: it parses sections, bare keys and key=value
 * lines, edits entries, saves with putString(null, null, null), then reads the saved file back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.novell.application.install.util.ResponseFile;

public class ResponseFileTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsChangesAndWritesBack() throws Exception
	{
		File f = tmp.newFile("install.cfg");
		// Comments and blank lines are skipped, and both the bare key padded with spaces and the
		// spaces around '=' are trimmed.
		Files.writeString(f.toPath(), "; comment\n[NETWARE_PATH]\nsys:\\java\\bin\n  sys:\\a b  \n\n[Initialization]\nInstall Zip Path = sys:\\src\nSource Drive Type=CD\n");
		ResponseFile rf = new ResponseFile(f.getPath());
		rf.initialize(false, false);

		assertEquals(Arrays.asList("sys:\\java\\bin", "sys:\\a b"), rf.getKeyList("NETWARE_PATH", null));
		assertNull(rf.getKeyList("NETWARE_DELETE", null));
		assertEquals("sys:\\src", rf.getString("Initialization", "Install Zip Path"));
		// A bare key holds a null value, so getString cannot tell it from a missing key.
		assertNull(rf.getString("NETWARE_PATH", "sys:\\java\\bin"));

		rf.putString("Initialization", "Source Drive Type", null);
		// Only the first '=' splits a line, so this value, which holds its own '=', survives the
		// re-read.
		rf.putString("Initialization", "Install Zip Path", "c:\\x=y");
		rf.putString("Selected Nodes", "P", "ALL");
		rf.putString(null, null, null);

		assertEquals("[NETWARE_PATH]\nsys:\\java\\bin\nsys:\\a b\n\n[Initialization]\nInstall Zip Path=c:\\x=y\n\n[Selected Nodes]\nP=ALL\n\n",
			Files.readString(f.toPath()));
		ResponseFile again = new ResponseFile(f.getPath());
		again.initialize(false, false);
		assertEquals("c:\\x=y", again.getString("Initialization", "Install Zip Path"));
	}
}
