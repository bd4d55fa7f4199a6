import java.io.File;
import java.util.Date;

import com.novell.application.install.util.NINativeRoutines;

/**
 * The switch's access to the dates and attributes of the server's files.
 */
public class NativeMethods extends NINativeRoutines
{
	// Returns the file's last modification, or null if the file does not exist.
	public Date getDateAndTime(String path)
	{
		File file = new File(path);
		if (!file.exists())
			return null;
		return new Date(file.lastModified());
	}

	public void setDateAndTime(String path, Date dateTime)
	{
		new File(path).setLastModified(dateTime.getTime());
	}
}
