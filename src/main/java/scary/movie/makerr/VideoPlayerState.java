/*
 * A plain holder filled through setters; of its three values only the file name can be read back.
 */
package scary.movie.makerr;

/** What the editor keeps across a configuration change: the video and the clip's bounds. */
public class VideoPlayerState {

	private String filename;
	private int start;
	private int stop;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setStop(int stop) {
		this.stop = stop;
	}
}
