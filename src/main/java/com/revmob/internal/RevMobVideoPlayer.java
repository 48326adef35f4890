/*
 * Downloads a video to a file, then plays it with a MediaPlayer once the download reports
 * completion. onTaskComplete reads the downloader field set by playVideoFromUrl, so a download
 * must start first.
 */
package com.revmob.internal;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class RevMobVideoPlayer implements AsyncTaskCompleteListener  {

    private MediaPlayer media;
    private DownloadManager downloader;

    public void playFullscreenVideo(Activity activity, String videoUrl) throws IOException {
        playVideoFromUrl(activity, videoUrl);
        
    }





    private void playVideoFromUrl(Activity activity, String videoUrl) {
        // A null or empty URL does nothing.
        if (videoUrl != null && videoUrl.length() > 0) {
        	// Names the file after the text past the last slash; videos/clip.mp4 gives clip.mp4,
        	// and a slashless URL keeps its whole text.
        	String filename = videoUrl.substring(videoUrl.lastIndexOf('/') + 1);
	        this.downloader = new DownloadManager(activity,
	 				videoUrl, filename, this);
	        downloader.execute();
        }

    }




	@Override
	public void onTaskComplete(String s) {
		
					// The string argument is ignored; success and path come from the downloader.
					if (downloader.getIsSuccessful()){
						media = new MediaPlayer();	
			            Log.e("onTaskComplete", "revmobvideoplayer");
						media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				            public void onCompletion(MediaPlayer mp) {
				                media.release();
				            }
				        });
						try {
							media.setDataSource(downloader.getFile().getAbsolutePath());
							// prepare blocks until ready, so start can follow directly.
							media.prepare();
							media.start();
						} catch (IOException e) {
							Log.e("onTaskComplete", "the downloaded video could not be played", e);
							media.release();
						}
					
					}
	}

    
}
