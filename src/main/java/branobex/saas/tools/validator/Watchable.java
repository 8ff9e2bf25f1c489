package branobex.saas.tools.validator;

import java.io.File;

/**
 * OnWatchExecutor where the listener executing the bean shell linter.
 *
 */
@FunctionalInterface
public interface Watchable {

	/**
	 * Execute on watched received from the queue.
	 */
	public void watch(Context context, File file);

}
