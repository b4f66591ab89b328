package cn.garmevio.resource;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out the download ids (uris) shared by single items and groups.
 */
public class ResourceDownloader
{
	public static class Task
	{
		private static final AtomicInteger s_uri = new AtomicInteger(0);

		public static int GetNewUri()
		{
			return s_uri.incrementAndGet();
		}
	}
}
