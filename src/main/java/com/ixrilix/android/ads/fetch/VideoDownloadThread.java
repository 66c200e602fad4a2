/*
 * Background thread that downloads one video URL into the configured video directory and reports
 * the local file path to its owning request. The stream comes from the owner's AdDownloader, the
 * bytes are copied to a time-stamped file, and on success a message carrying the URL and absolute
 * path is posted through owner.sendMessage, so handling happens on the owner's handler thread. Any
 * failure is logged, no message is sent and a partly written file is deleted.
 */
package com.ixrilix.android.ads.fetch;

import static com.ixrilix.android.ads.Utils.concatString;

import android.util.Log;

import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

final class VideoDownloadThread extends Thread {

	private String url;
	
	public VideoDownloadThread(AdBaseRequest owner, String url) {
        this.owner = owner;
        this.url = url;
	}
	final AdBaseRequest owner;

	@Override
	public final void run() {
		// A null or empty URL makes the thread end at once without logging or posting any message.
		if (this.url != null && this.url.length() != 0) {
			InputStream inputStream = null;
			
			try {
				owner.logger.debug(concatString("++ start to download video file", this.url));
				inputStream = this.owner.adDownloader.openStream(this.url);

				File videoDir = new File(AdConfig.VIDEO_DIR);
			    if (!videoDir.exists()){  
			        videoDir.mkdirs();  
			    } 
			    
				// The file name is the current time in yyyyMMddHHmmss form followed by
				// "video.tmp", so two downloads started in the same second map to the same name.
				File videoFile = new File (videoDir, 
					concatString(Utils.getNowTime("yyyyMMddHHmmss"), "video.tmp"));
			    
			    // A file left under the same name is removed first so the new download starts from
			    // an empty file.
			    if (videoFile.exists()) {  
			    	videoFile.delete();  
			    } 
			    
			    FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(videoFile);
					// Bytes are copied in 16384-byte chunks until read() returns a value of zero
					// or less.
					byte[] buffer = new byte[16384];
					int len = 0;
					while ((len = inputStream.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The partial file is deleted before the exception is rethrown, so the outer
					// catch logs the failure and the success message below is skipped.
					if (videoFile.exists()) {
						videoFile.delete();
					}
					throw e;
				} finally {
					Utils.closeStream(fos);
				}
				
				// message 6: video download finished, with source url and local path
				owner.sendMessage(6, new String[]{this.url, videoFile.getAbsolutePath()});
				
			} catch (Exception e) {
				String exps = concatString("Failed to download video file, err = ", e.toString());
				owner.logger.debug(exps);
				Log.e("IxriLixError", exps);

			} finally {
				// Runs on success and failure alike, handing the stream back to the downloader to
				// close.
				this.owner.adDownloader.closeStream(inputStream);
			}
		}
	}
}
