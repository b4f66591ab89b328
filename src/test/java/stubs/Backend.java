package stubs;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the stub backend (stubs.backend.StubBackend, port 80) in a process of its own, once per
 * test JVM, unless one already answers; it ends with the JVM.
 */
public class Backend
{
	static Process s_process;

	public static synchronized void ensureStarted()
	{
		if(answers())
		{
			return;
		}
		try
		{
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			ProcessBuilder pb = new ProcessBuilder(java, "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
					"-cp", System.getProperty("java.class.path"), "stubs.backend.StubBackend");
			pb.redirectErrorStream(true);
			pb.redirectOutput(new File("target/stub-backend.log"));
			s_process = pb.start();
			// the JVM ends only once the backend is gone, so that the next test JVM starts its own
			// instead of finding this one still answering while it dies
			Runtime.getRuntime().addShutdownHook(new Thread(() -> s_process.destroyForcibly().onExit().join()));
			long end = System.currentTimeMillis() + 30000;
			while(!answers())
			{
				if(System.currentTimeMillis() > end || !s_process.isAlive())
				{
					throw new IllegalStateException("stub backend did not start: see target/stub-backend.log");
				}
				Thread.sleep(100);
			}
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	static boolean answers()
	{
		try(Socket s = new Socket())
		{
			s.connect(new InetSocketAddress("127.0.0.1", 80), 300);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
}
