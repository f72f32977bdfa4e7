/*
 * Lists the videos whose MediaStore path contains the app's folder name and shows banner and
 * interstitial ads. onCreate loads the ads and sets up the universal image loader singleton and
 * the shared typeface, then starts loadCursordata. That task queries in the background and, in
 * onPostExecute on the UI thread, attaches a MyVideoCursorAdapter to the list. Opening a video
 * goes through callIntent, which shows a loaded interstitial first and starts VideoViewActivity
 * with the path when it closes, or starts the player directly. SimpleAdater is a second adapter
 * that deletes, shares and opens files held in listPaths.
 */
package scary.movie.makerr;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obveTor.ImageLoader;
import com.obveTor.MyVideoCursorAdapter;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;

public class ListVideoActivity extends Activity {

	String[] listFiles;
	/**
	 * Backing list for SimpleAdater; cleared before onCreate is run again after a deletion.
	 */
	ArrayList<String> listPaths = new ArrayList<String>();
	ImageLoader imageLoader;
	int count; 
	/**
	 * Absolute path of the "Scary Movies" folder on external storage, rescanned after SimpleAdater
	 * deletes a file.
	 */
	String fPath;
	File f;
	

	ListView lv; 
	AnimationDrawable mDrawable;
	 /**
	  * Also stored in Utils.face so the cursor adapter's delete dialog can use the same font.
	  */
	 Typeface face;
		
	/**
	 * Interstitial created and requested in each onCreate; shared by callIntent and SimpleAdater's
	 * thumbnail handler, which each replace its listener.
	 */
	private InterstitialAd iad;
	

	
	@Override
	public void onStart() {
	    super.onStart();
	    // EasyTracker's activityStart and activityStop must be paired in onStart and onStop to
	    // track the activity's visible session.
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	  
	}

	@Override
	protected void onPause() {
		super.onPause();
	
	}
	

	@Override
	public void onBackPressed() {
		 super.onBackPressed();
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_video);
		
		// Requesting the interstitial early gives it time to load before the user opens a video.
		this.iad = new InterstitialAd(this);
		  iad.setAdUnitId(getString(R.string.full));  
		  AdRequest adRequest = new AdRequest.Builder().build();
		  iad.loadAd(adRequest);
		  
		  AdView adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest1 = new AdRequest.Builder().build();
			adView.loadAd(adRequest1);
			f = new File(Environment.getExternalStorageDirectory() + "/Scary Movies");
		// Must run before loadCursordata's onPostExecute fetches the loader singleton; it also
		// runs again whenever onCreate is invoked directly after a deletion.
		initImageLoader();
		

		
		 this.fPath=f.getAbsolutePath();
	
	
		   // The com.obveTor ImageLoader, used only by SimpleAdater.DisplayImage, not the
		   // universal loader singleton.
		   imageLoader=new ImageLoader(ListVideoActivity.this);
	         face=Utils.face=Typeface.createFromAsset(getAssets(), "fonts/ghost.ttf");
	        	TextView tvTitle=(TextView) findViewById(R.id.tvTitle);
	        	tvTitle.setTypeface(face);
	        	
	        	lv=(ListView) findViewById(R.id.lvVideos);
	  
	   // The MediaStore query runs off the UI thread; the list is empty until onPostExecute sets
	   // the adapter.
	   new loadCursordata().execute();
	}

	 public void callIntent(final String filepath)
	 {
		  // If the ad is loaded it is shown and the player starts only when the ad is closed;
		  // otherwise the player starts at once with "fromList" set to true.
		  if (this.iad.isLoaded()) {
				iad.show();
			} else {
				Intent intent =new Intent(this,VideoViewActivity.class);
				intent.putExtra("videopath", ""+filepath);
				intent.putExtra("fromList", true);
				startActivity(intent);
			}
		  
		  // when the interstitial is closed, open the player
		  iad.setAdListener(new AdListener() {
			    @Override
			    public void onAdOpened() {
			    
			        super.onAdOpened();
			    }

		
			    @Override
			    public void onAdClosed() {
			   
			     Intent intent =new Intent(ListVideoActivity.this,VideoViewActivity.class);
					intent.putExtra("videopath", ""+filepath);
					intent.putExtra("fromList", true);
					startActivity(intent);
					
			   
			    }
			});
		 
	 }
	private void initImageLoader() {
 	  
 	    // Defaults for the universal loader: RGB_565 bitmaps use half the memory of ARGB_8888, l0
 	    // shows while loading, and a 400 ms fade-in is used; the cursor adapter passes its own
 	    // options instead.
 	    DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
 	          .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
 	          .showImageOnLoading(R.drawable.l0)
 	          .displayer(new FadeInBitmapDisplayer(400))
 	          .build();
 	      
 	      // WeakMemoryCache holds weak references, so cached bitmaps can be reclaimed under memory
 	      // pressure.
 	      ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
 	          getApplicationContext()).memoryCache(new WeakMemoryCache())
 	          .defaultDisplayImageOptions(defaultOptions)
 	          .build();
 	      com.nostra13.universalimageloader.core.ImageLoader imgLoader= com.nostra13.universalimageloader.core.ImageLoader.getInstance();
 	      imgLoader.init(config);
 	    }
	
	/**
	 * Adapter over listPaths, inflating raw_item rows with delete, share and thumbnail actions.
	 */
	class SimpleAdater extends BaseAdapter {

		@Override
		public int getCount() {
			return listPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return listPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View v = convertView;
			// Listeners, thumbnail and tags are set only when a view is first inflated; a recycled
			// convertView is returned unchanged, keeping what was set for the position it was
			// created for.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				 v = inflater.inflate(R.layout.raw_item, null);
				ViewHolder holder = new ViewHolder();
				holder.delete = (Button) v.findViewById(R.id.btnDelete);
				holder.share = (Button) v.findViewById(R.id.btnShare);
				holder.delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View vi) {
						 final Dialog d=new Dialog(ListVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						   final View mv=getLayoutInflater().inflate(R.layout.delete_dialog, null);  	
						d.setContentView(mv);
					      TextView tvTitle=(TextView) mv.findViewById(R.id.tvTitle);
						  tvTitle.setTypeface(face);
					
						  Button yes=(Button) mv.findViewById(R.id.btnYes);
						  Button no=(Button) mv.findViewById(R.id.btnNo);
							yes.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									d.dismiss();
						 
									String item=(String) getItem(position);
									
									
									File f = new File(item);
									// The list and folder are refreshed only when File.delete
									// returns true; a failed delete leaves everything as it was.
									if (f.delete()) 
									{
										
										listPaths.remove(item);
										notifyDataSetChanged();
											
											// rescan the folder, then rebuild the screen
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
												
											
												 // On KitKat and later the folder is scanned
												 // directly; when the scan completes, listPaths is
												 // cleared and onCreate(null) rebuilds the layout,
												 // ads, image loader and query.
												 MediaScannerConnection.scanFile(ListVideoActivity.this, new String[]{fPath}, null,
														   new MediaScannerConnection.OnScanCompletedListener() {
														       @Override
														       public void onScanCompleted(String path, Uri uri) {
														           Log.d("main", "scan completed");
														           listPaths.clear();
														       		onCreate(null);
														       }
														   });
												}
												else{
													// Before KitKat, a media-mounted broadcast for the
													// folder triggers the rescan, and the screen is
													// rebuilt at once without waiting for it.
													sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + fPath)));
													listPaths.clear();
											    	onCreate(null);
												}
									
									
									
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
				holder.share.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Video Maker");
						sharingIntent.setType("video/*");
						File file=new File((String)getItem(position));
						sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.fromFile(file) );
						sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "video");
						startActivity(Intent.createChooser(sharingIntent, "Share via"));
					}
				});
				holder.imageView = (ImageView) v.findViewById(R.id.imageView1); 
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						 final String item=(String) getItem(position);
						    
						      // Same ad-then-player flow as callIntent, but it sends "isFromMain"
						      // set to false instead of "fromList".
						      if (iad.isLoaded()) {
								iad.show();
							} else {
								Intent it=new Intent(getApplicationContext(),VideoViewActivity.class);
							       it.putExtra("videopath", item);
							       it.putExtra("isFromMain", false);
							       startActivity(it);
							}
						    iad.setAdListener(new AdListener() {
						    	
							    @Override
							    public void onAdOpened() {
							    
							        super.onAdOpened();
							    }

						
							    @Override
							    public void onAdClosed() {
							   
							       Intent it=new Intent(getApplicationContext(),VideoViewActivity.class);
							       it.putExtra("videopath", item);
							       it.putExtra("isFromMain", false);
							       startActivity(it);
							   
							    }
							});
						
						
					}
				});
				
				 // Thumbnail is loaded once per inflated view from that position's path.
				 imageLoader.DisplayImage(listPaths.get(position),holder.imageView);
				 v.setTag(holder);
				 holder.delete.setTag(position);			
			}

			return v;
		}
		
		private class ViewHolder {

			Button delete;
			Button share;
			ImageView imageView;
			
		}
		
		
	
	}
	/**
	 * Shows a blocking animated progress dialog, queries MediaStore in the background, then
	 * dismisses the dialog and attaches the cursor adapter.
	 */
	class loadCursordata extends  AsyncTask<Void, Void, Boolean>{
	

  ProgressDialog pd = null;
  Cursor ecursor = null;


  @Override
  protected void onPreExecute() {
  	// Its content is replaced with the progress_dialog layout after show, and it cannot be
  	// cancelled, so the user waits for the query.
  	pd = new ProgressDialog(ListVideoActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
  	View v=getLayoutInflater().inflate(R.layout.progress_dialog, null);
  	pd.show();
  	pd.setContentView(v);
  	pd.setCancelable(false);
  	
  	ImageView iv=(ImageView) v.findViewById(R.id.imageView1);
  	
  	
  			// The image's drawable must be an AnimationDrawable or the cast throws.
  			mDrawable = (AnimationDrawable) iv.getDrawable();
  			mDrawable.start();
  	

  }
	
	
	
  

  @Override
  protected Boolean doInBackground(Void... arg0) {

				// videos whose path contains the app's folder name
				final String where = MediaStore.Video.Media.DATA + " like ? ";
				// Wraps the folder name in % wildcards so the LIKE clause matches any path
				// containing it anywhere.
				String[] whereData={"%"+getResources().getString(R.string.app_folder_name)+"%"};
				// The projection must include _ID, DATA and DISPLAY_NAME, which
				// MyVideoCursorAdapter reads.
				String[] parameters = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
						MediaStore.Video.Media.DURATION,
						MediaStore.Video.Media.DATE_ADDED };

				// managedQuery ties the cursor's lifecycle to this activity; rows are sorted with
				// the most recently taken first.
				ecursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						parameters, where, whereData, "datetaken DESC");
		
		
				// On an empty result moveToFirst returns false, which is ignored; the task always
				// reports true.
				ecursor.moveToFirst();
   
				return true;
  }
           
  

  @Override
  protected void onPostExecute(Boolean result) {  
  	
      if(pd != null && pd.isShowing())
          pd.dismiss();
     
      // Uses the universal loader singleton configured in initImageLoader.
      ListAdapter videoListAdapter = new MyVideoCursorAdapter(ListVideoActivity.this, R.layout.row_videolist_adapter, ecursor,com.nostra13.universalimageloader.core.ImageLoader.getInstance());
      lv.setAdapter(videoListAdapter);
  }
}


}
