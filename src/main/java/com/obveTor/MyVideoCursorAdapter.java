/*
 * Binds each MediaStore video row to a list item. It loads a thumbnail through the universal image
 * loader from the row's content URI, shows the display name, and wires delete, share and open
 * actions. Each action stores the row position in a view tag when the row is bound. When clicked,
 * it moves the shared cursor back to that position to read the file path, so the cursor must stay
 * open and keep its row order while the list is shown. Opening a video passes the path to the
 * hosting ListVideoActivity, so the Activity given to the constructor must be one.
 */
package com.obveTor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;

import scary.movie.makerr.ListVideoActivity;
import scary.movie.makerr.R;
import scary.movie.makerr.Utils;

/**
 * Cursor-backed adapter: ResourceCursorAdapter inflates the given layout for new rows and calls
 * bindView to fill each one from the cursor's current row.
 */
public  final class MyVideoCursorAdapter  extends ResourceCursorAdapter{
	/**
	 * Used to build dialogs, inflate the delete dialog and start the share chooser, and cast to
	 * ListVideoActivity when a row is clicked.
	 */
	Activity ctx;
	/**
	 * Supplied by the caller already initialized; ListVideoActivity passes the singleton it
	 * configures in initImageLoader.
	 */
	com.nostra13.universalimageloader.core.ImageLoader imageLoader;

	public MyVideoCursorAdapter(Activity context, int layout, Cursor c,
			com.nostra13.universalimageloader.core.ImageLoader imgloader) {
		super(context, layout, c);
		
		this.ctx=context;
		this.imageLoader=imgloader;
	}

	@Override
	@SuppressLint("NewApi")
	public void bindView(View view, Context context, final Cursor cursor) {
		
		
		ImageView videoPreview = (ImageView)view.findViewById(R.id.ivVideoThumb);
		// Appends the row's numeric _ID to the external video URI, e.g. id 42 gives
		// EXTERNAL_CONTENT_URI followed by "/42"; the loader decodes the thumbnail from that URI.
		Uri uri =Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getIdString(cursor));
				
	
		  // Options are rebuilt on every bind and override the loader's defaults: an empty URI
		  // shows the transparent colour, and images are downsampled by powers of two after a 100
		  // ms delay.
		  DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.color.trans)
		.cacheInMemory(true) 
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.delayBeforeLoading(100)
      .displayer(new SimpleBitmapDisplayer())
		.build();
		  this.imageLoader.displayImage(uri.toString(), videoPreview,options);
		
		String fileName = getString(cursor, MediaStore.Video.Media.DISPLAY_NAME);
		
		
		TextView fileNameView = (TextView)view.findViewById(R.id.tvVideoTitle);
		fileNameView.setText(fileName);
		// The row's own tag holds its position for the open handler below.
		view.setTag(cursor.getPosition());
		
		Button btnDelete=(Button) view.findViewById(R.id.btnDelete);
		btnDelete.setTag(cursor.getPosition());
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View vi) {
				final Dialog d=new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				final View mv=ctx.getLayoutInflater().inflate(R.layout.delete_dialog, null);  	
				
				d.setContentView(mv);
				TextView tvTitle=(TextView) mv.findViewById(R.id.tvTitle);
				  tvTitle.setTypeface(Utils.face);
				
				Button yes=(Button) mv.findViewById(R.id.btnYes);
				 Button no=(Button) mv.findViewById(R.id.btnNo);
				yes.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						 d.dismiss();
						// the delete button's tag holds the row's cursor position
						int position = Integer.parseInt("" + vi.getTag());
						// The cursor is shared by all rows and is moved by every bindView, so it
						// must be repositioned before reading this row's path.
						cursor.moveToPosition(position); 
						String filepath=getString(cursor, MediaStore.Video.Media.DATA);
						 final File file=new File(filepath);
						 // Deletes only an existing file, then asks the media scanner to rescan
						 // its path so MediaStore can drop the entry; no MIME types or callback
						 // are passed.
						 if (file.exists ())
						   {
							 file.delete ();						
						   		MediaScannerConnection.scanFile(ctx, new String[] { file.getAbsolutePath() }, null, null);
						   }
						
					}
				});
				no.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						d.dismiss();  
					
						
					}
				});
				d.show();
			}
		});
		Button btnShare=(Button) view.findViewById(R.id.btnShare);
		btnShare.setTag(cursor.getPosition());
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = Integer.parseInt("" + v.getTag());
				cursor.moveToPosition(position); 
				String filepath=getString(cursor, MediaStore.Video.Media.DATA);
				File file=new File(filepath);
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Video Maker");
				sharingIntent.setType("video/*");
				sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.fromFile(file) );
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "video");
				ctx.startActivity(Intent.createChooser(sharingIntent, "Share via"));
				
			}
		});
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = Integer.parseInt("" + v.getTag());
				cursor.moveToPosition(position); 
				String filepath=getString(cursor, MediaStore.Video.Media.DATA);
			
				
				// Throws ClassCastException if the adapter was built with any other Activity.
				ListVideoActivity act=(ListVideoActivity) ctx;
				act.callIntent(filepath);
			
				
			}
		});
	}
	
	
	private String getString(Cursor cursor, String columnName){
        // getColumnIndexOrThrow throws IllegalArgumentException if the column is not in the
        // cursor's projection; the query in loadCursordata includes DATA and DISPLAY_NAME.
        int index = cursor.getColumnIndexOrThrow(columnName);
        return cursor.getString(index);
  }
	private String getIdString(Cursor cursor){
        int index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
        // Turns the long _ID into its decimal string for use as a URI path segment.
        return ""+cursor.getLong(index);
  }
}
