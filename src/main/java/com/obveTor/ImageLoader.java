/*
 * Sets an ImageView to the MINI_KIND thumbnail of a video file, decoded on the calling thread; the
 * constructor keeps nothing, not even its context.
 */
package com.obveTor;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

/** Shows a video file's thumbnail in an ImageView. */
public class ImageLoader {

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String videoPath, ImageView imageView) {
		imageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(videoPath,
				MediaStore.Video.Thumbnails.MINI_KIND));
	}
}
