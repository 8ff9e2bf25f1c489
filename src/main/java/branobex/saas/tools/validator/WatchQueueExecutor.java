package branobex.saas.tools.validator;

/**
 * OnWatchExecutor where the listener executing the bean shell linter.
 *
 */
@FunctionalInterface
public interface WatchQueueExecutor {

	/**
	 * Execute on watched received from the queue.
	 */
	public void execute(RuleService ruleService);

}
