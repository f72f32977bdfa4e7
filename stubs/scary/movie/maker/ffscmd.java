// Stand-in for the native ffmpeg library: runs the machine's ffmpeg program with the given
// arguments (args[0] is the program's name) and returns its exit code.
package scary.movie.maker;

import java.io.File;
import java.io.IOException;

public class ffscmd {

	public static int ffmpeg(String[] args) {
		try {
			return new ProcessBuilder(args)
					.redirectInput(new File("/dev/null"))
					.redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.start().waitFor();
		} catch (IOException e) {
			return -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}
}
