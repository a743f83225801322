/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.client.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Properties;

/**
 * Keeps settings as "group.key" entries of a properties file, written on every change so they
 * survive a restart. The system property standin.settings names the file.
 */
public class ConfigManager
{
	private final Properties properties = new Properties();
	private final File file;

	public ConfigManager()
	{
		file = new File(System.getProperty("standin.settings",
			System.getProperty("user.home") + File.separator + ".essentialsplus" + File.separator + "settings.properties"));
		if (file.isFile())
		{
			try (InputStream in = new FileInputStream(file))
			{
				properties.load(in);
			}
			catch (IOException e)
			{
				System.err.println("Could not read settings from " + file + ": " + e);
			}
		}
	}

	public String getConfiguration(String group, String key)
	{
		return properties.getProperty(group + "." + key);
	}

	/**
	 * Returns null when the key is unset or its text does not read as the type.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getConfiguration(String group, String key, Class<T> type)
	{
		String value = getConfiguration(group, key);
		if (value == null)
		{
			return null;
		}
		try
		{
			if (type == Boolean.class || type == boolean.class)
			{
				return "true".equals(value) || "false".equals(value) ? (T) Boolean.valueOf(value) : null;
			}
			if (type == Integer.class || type == int.class)
			{
				return (T) Integer.valueOf(value);
			}
			if (type == Long.class || type == long.class)
			{
				return (T) Long.valueOf(value);
			}
			return type == String.class ? (T) value : null;
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	public synchronized void setConfiguration(String group, String key, Object value)
	{
		properties.setProperty(group + "." + key, String.valueOf(value));
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file))
		{
			properties.store(out, null);
		}
		catch (IOException e)
		{
			System.err.println("Could not save settings to " + file + ": " + e);
		}
	}

	/**
	 * Each method of the interface reads its ConfigItem key from the interface's group, and falls
	 * back to the method's default body while the key is unset or unreadable.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Config> T getConfig(Class<T> type)
	{
		String group = type.getAnnotation(ConfigGroup.class).value();
		InvocationHandler handler = (proxy, method, args) ->
		{
			ConfigItem item = method.getAnnotation(ConfigItem.class);
			Object value = item == null ? null : getConfiguration(group, item.keyName(), method.getReturnType());
			return value != null ? value : InvocationHandler.invokeDefault(proxy, method, args);
		};
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
	}
}
