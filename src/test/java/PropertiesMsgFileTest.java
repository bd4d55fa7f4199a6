/*
 * Checks that messages load from messages.properties and that a key the file lacks comes back as
 * its own message.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.novell.application.install.util.PropertiesMsgFile;

public class PropertiesMsgFileTest
{
	@Test
	public void answersTheMessageOrTheKey() throws Exception
	{
		PropertiesMsgFile mf = new PropertiesMsgFile();
		assertEquals("Copying the install files to the server...", mf.getMessage("Progress.Copying"));
		assertEquals("Driver.NoSuchKey", mf.getMessage("Driver.NoSuchKey"));
	}
}
