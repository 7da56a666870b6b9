package fxtest;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Runs test code on the JavaFX application thread, starting the toolkit once.
 */
public final class Fx {

	public interface Job {
		void run() throws Exception;
	}

	static {
		// Platform.startup may run only once per JVM; the static initializer runs it once for all
		// test classes.
		Platform.startup(() -> {});
		// Tests hide their stages, and closing the last window must not shut the toolkit down for
		// later tests.
		Platform.setImplicitExit(false);
	}

	private Fx() {
	}

	/**
	 * Runs the job on the FX thread and waits for it; what it throws is thrown here.
	 */
	public static void run(Job job) throws Throwable {
		FutureTask<Void> task = new FutureTask<>(() -> {
			job.run();
			return null;
		});
		Platform.runLater(task);
		try {
			// Waits at most 20 s; when that time runs out, a TimeoutException is thrown.
			task.get(20, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// The job's own exception, such as a failed assertion, surfaces instead of the
			// ExecutionException wrapper.
			throw e.getCause();
		}
	}
}
