package branobex.saas.tools.validator;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.fusesource.jansi.Ansi;

public class Watch {
	
	/**
	 * Absolute filename to the time it was last queued, used to drop repeated events for the same
	 * file.
	 */
	private Map<String, Date> fileTracker = new HashMap<String, Date>();

	private static final Logger LOG = LogManager.getLogger(Watch.class);

	private PrintStream out = System.out;
	private Watchable watchable = null;


	public Watch(Watchable watchable) {
		this.watchable = watchable;
	}

	/**
	 * Listen for changes in file directory
	 * @param params	Context parameters
	 * @throws IOException	On file reading errors
	 */
	public void listener(Context params) throws IOException {

		this.out = params.out();
		File watchDirectory = params.getWatchDirectory();

		out.println (Ansi.ansi()
				.fgBrightGreen().newline().bold().a("Watch processor started, ")
				.bgYellow().fgBlue().a("CTRL + C")
				.fgGreen().bgDefault().a(" to exit.").newline().boldOff());

		// The file queue to hold files to process
		PriorityBlockingQueue<String> queue = new PriorityBlockingQueue<>();

		// Watch for file changes
		Path path = Paths.get(watchDirectory.getAbsolutePath());
		List<Path> paths = null;
		
		WatchService watcher = null;
		
		// Ensure we have a real watch folder
		if (!path.toFile().isDirectory())
			throw new IOException(path.toString() + " is not a directory, cannot watch file.");

		// Existing sub folders are registered up front. Folders created later are registered when
		// their event arrives.
		paths = Util.getPathSubDirectories(path);

		// Listen for files that have been queued up
		WatchQueueListener queueListener = new WatchQueueListener(queue, params, watchable);

		// Linting runs on its own thread so event polling is not held up by a slow file. It starts
		// once the folder checks above have passed, so the finally block below always stops it.
		Thread qlThread = new Thread(queueListener, "QueueListener");
		qlThread.start();

		try {
			watcher = path.getFileSystem().newWatchService();

			// Register all of the watch folders and sub folders
			for (Path p : paths) {
				p.register(watcher, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_CREATE);
			}

			// Scan for watch events indefinitely
			while (true) {
				// The 5 second timeout only bounds each wait; the loop ends only through an
				// exception.
				WatchKey watchKey = watcher.poll(5, TimeUnit.SECONDS);
				if (watchKey == null) continue;

				List<WatchEvent<?>> events = watchKey.pollEvents();

				for (WatchEvent event : events) {
					if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE || event.kind() == StandardWatchEventKinds.ENTRY_MODIFY) {
						Path dir = (Path)watchKey.watchable();
						// The event context is relative to the watched folder, so it is joined to
						// that folder's absolute path.
						String filename = dir.toAbsolutePath() + File.separator + event.context().toString();

						boolean addToQueue = false;
						Date now = new Date();

						Date lastUpdate = fileTracker.get(filename);

						// Ignore repeated events for the same file within 300ms
						if (lastUpdate == null || (now.getTime() - lastUpdate.getTime()) > 300)
							{
								fileTracker.put(filename, now);
								addToQueue = true;
							}
						if (addToQueue) {
							// If a new sub-directory, add it with the sub folders it came with
							File f = new File(filename);
							if (f.isDirectory())
							{
								for (Path p : Util.getPathSubDirectories(Paths.get(filename)))
									p.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
								// Directories are registered for watching and never queued for
								// linting.
								continue;
							} else if (!queue.contains(filename)) {
								// Skipped if the same name is still waiting, so a file is never
								// queued twice.
								queue.add(filename);
							}
						}
					}
				}
				// Without reset the key stops delivering events for this folder.
				watchKey.reset();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (InterruptedException e) {
			LOG.debug("Interrupted file sync thread: " + e.getMessage());
		} finally {
			// Sets the flag and interrupts, so a consumer blocked in its poll also stops.
			queueListener.cancel();
			qlThread.interrupt();
			if (watcher != null) {
				try {
					watcher.close();
				} catch (IOException e) {
					// Could not close watcher process
					LOG.error("Could not close watcher thread", e);
					if (LOG.isDebugEnabled())
						e.printStackTrace();
				}
			}
		}
	}

}
