/*
 * Wraps a Properties object backed by the file system.conf, which is found through the context
 * class loader. Each getValue reloads the file before reading, and setValue changes memory only
 * until saveFile writes the whole set back.
 */
package net.lanravio.ipcamera.core;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public class Configuration
{
	private Properties config = new Properties();
	private String fn = null;

	public Configuration() throws FileNotFoundException
	{
		try
		{
			// A missing resource gives a null URL, so getFile throws and the message shows fn as
			// null.
			URL url = Thread.currentThread().getContextClassLoader().getResource("system.conf");
			fn = url.getFile();
		}
		catch (Exception e)
		{
			throw new FileNotFoundException("FileNotFoundException:" + fn);
		}
	}

	public void loadConfiguration() throws IOException, FileNotFoundException
	{
		try (FileInputStream fin = new FileInputStream(fn))
		{
			config.load(fin);
		}
		catch (Exception e)
		{
			throw new FileNotFoundException("FileNotFoundException:" + fn);
		}
	}

	public String getValue(String itemName) throws IOException, FileNotFoundException
	{
		// Properties.load overwrites keys that are in the file, so an unsaved setValue for such a
		// key is lost, while keys the file lacks survive.
		loadConfiguration();
		return config.getProperty(itemName);
	}

	public String getValue(String itemName, String defaultValue) throws IOException,
			FileNotFoundException
	{
		loadConfiguration();
		return config.getProperty(itemName, defaultValue);
	}

	public void setValue(String itemName, String value)
	{
		config.setProperty(itemName, value);
	}

	public void saveFile(String description) throws FileNotFoundException
	{
		try (FileOutputStream fout = new FileOutputStream(fn))
		{
			config.store(fout, description);
		}
		catch (IOException e)
		{
			throw new FileNotFoundException("FileNotFoundException:" + fn);
		}
	}

	public void saveFile() throws FileNotFoundException
	{
		if (fn.length() == 0)
		{
			throw new FileNotFoundException("FileNotFoundException:" + fn);
		}

		saveFile("");
	}
}
