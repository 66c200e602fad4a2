/*
 * Runs the full-screen image ad cycle as one shared instance. A request loop fetches an ad,
 * downloads its image into a disk cache and sends the impression tracks, while a response loop
 * sends the click and close tracks. Both loops poll every 50 ms and act on the shared state or
 * request status. The click, close, end and message handlers set that state to move the cycle
 * forward. Image URLs map to cached file paths, which are kept in memory, saved to a private file
 * and pruned when the list is reloaded.
 */
package com.ixrilix.android.ads.fetch;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.ixrilix.android.ads.AdDownloader;
import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdFullScreenFinishListener;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.AdRequestStatus;
import com.ixrilix.android.ads.AdState;
import com.ixrilix.android.ads.AdType;
import com.ixrilix.android.ads.TaskRunner;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.views.FullScreenAdActivity;
import com.ixrilix.android.ads.views.FullScreenImageListener;
import com.ixrilix.android.ads.views.GifImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 全屏广告控制中心
 */
public final class FullScreenAdController extends AdBaseRequest {

  /**
   * Current loaded ad. It is expired after an ended or close track so the receive state fetches a
   * new one, and showFullScreenAd checks it before display.
   */
  private AdSession adSession;
  
  /**
   * RetryLoadingDelay action delay
   */
  private int retryDelaySeconds;
  
  /**
   * Set once the started track has been queued for the current ad, so repeated display messages
   * (code 17) do not resend it; each successful receive resets it to false.
   */
  private boolean startedTrackSent;
  
  /**
   * Read when the refresh state runs; true makes that pass call stop() before sleeping.
   */
  private boolean refreshPaused;
  
  /**
   * Maps an image URL to the absolute path of its downloaded file. It is saved one line per entry
   * as url|||path in ixrilixFSImgs.fc, and its values decide which cache files deleteUnusedImgs
   * keeps.
   */
  private HashMap imagePaths = new HashMap();
  
  /**
   * Holds listener arguments under a random UUID key from showFullScreenAd until runAdCallback
   * removes them; null arguments are not stored.
   */
  private HashMap pendingArgs = new HashMap();
  
  //Single instance
  private static FullScreenAdController instance;
  
  /**
   * Receives the finish callback; while it is null, runAdCallback only drops the pending argument.
   */
  AdFullScreenFinishListener finishListener;
    
  /**
   * 返回FullScreenAdController单例
   * 
   * @return 返回FullScreenAdController单例
   */
  public static FullScreenAdController getInstance() {
    // Returns null until getInstance(Context) has run.
    return instance;
  }
  
  /**
   * 返回FullScreenAdController单例，尚未创建时先创建
   * @param context 应用程序的上下文
   * @return 自身实例
   */
  public static FullScreenAdController getInstance(Context context) {
    // The first call creates the instance with its context; later calls ignore the context passed
    // in.
    if(instance == null){
      instance = new FullScreenAdController(context);
    }
    return instance;
  }
  
  //Construct
  private FullScreenAdController(Context context){
    super(context);
    startedTrackSent = false;
    // The retry delay starts at 1 second, the normal pause between refresh and the next request.
    retryDelaySeconds = 1;
    refreshPaused = false;
  }
  
  @Override
  protected final void updateAdspaceId(){
    // Clearing first makes the buffer hold only the current full-screen adspace id, replacing any
    // earlier value.
    adspaceIdBuffer.setLength(0);
    adspaceIdBuffer.append(AdManager.getFullScreenAdspaceId());
  }
  
  @Override
  protected final void onFcParamsReceived(String fcParams){
    // Frequency-control parameters are stored under the same file name that getFcValue reads back.
    saveFcParams(fcParams, "ixrilixFSFC.fc");
  }
  
  /**
   * 实现线程的状态处理
   */
  @Override
  public final void onResponseThreadStart(final ResponseThread responseThread){
    // Polls until stopped, translating the request status through trackOrdinalMap. Codes 11, 12
    // and 13 are the full-screen click, third-party click and close tracks; every other status,
    // EIdle included, only waits 50 ms.
    while (!stopped && !responseThread.stopRequested) {
      switch (getTrackOrdinalMap()[requestStatus.ordinal()]) {
        case 11:
          logger.debug("++ onSendFullScreenClkTrack");
          // The status goes idle before the network call so this case runs once. The finally block
          // then moves on to the third-party click queue whether or not the send failed.
          setRequestStatus(AdRequestStatus.EIdle);
          try {
            // A track URL is the base URL, an event code (1 for click), the fixed ,0,0,0 suffix
            // and buildMaParams().
            String trackUrl = Utils.concatString(trackBaseUrl.toString(), "1", ",0,0,0", buildMaParams());
            adDownloader.sendRequest(trackUrl);
            logger.debug(Utils.concatString("send ClkTrack to ", trackUrl));
          } catch (Exception exp) {
            String errMsg = Utils.concatString("Exceptions in onSendFullScreenClkTrack, err = ", exp.toString());
            logger.debug(errMsg);
            Log.e("IxriLixError", errMsg);
          } finally{
            setRequestStatus(AdRequestStatus.ESendFullScreenClkThdTrack);
            logger.debug("-- onSendFullScreenClkTrack");   
          }
        break;
        
        case 12:
          // Idle first: an empty queue leaves EIdle and ends the chain. A non-empty queue has this
          // status set again in finally, so the next pass sends the next URL.
          setRequestStatus(AdRequestStatus.EIdle);
          int urlCount=thirdPartyClickQueue.size();
          logger.debug(Utils.concatString("++ onSendFullScreenThdClkTrack, Size of list is ",urlCount));
          
          if (urlCount > 0) {
            try {
              // URLs are taken from the tail, one per pass. For example, a queue [a, b, c] sends
              // c, then b, then a, and the fourth pass finds it empty.
              final String trackUrl = (String) thirdPartyClickQueue.get(urlCount - 1);
              thirdPartyClickQueue.removeLast();
              adDownloader.sendRequest(trackUrl);
              logger.debug(Utils.concatString("send FullScreenThdClkTrack to ", trackUrl));
            } catch (Exception exp) {
              String errMsg = Utils.concatString("Failed to onSendFullScreenThdClkTrack, err = ", exp.toString());
              logger.debug(errMsg);
              Log.e("IxriLixError", errMsg);
            } finally {
              setRequestStatus(AdRequestStatus.ESendFullScreenClkThdTrack);
              logger.debug("-- onSendFullScreenThdClkTrack"); 
            }
          }
        break;
        
        case 13:
          logger.debug("++ onSendFullScreenCloseTrack");
          setRequestStatus(AdRequestStatus.EIdle);
          try {
            // The close event uses code 211.
            String trackUrl = Utils.concatString(trackBaseUrl.toString(), "211", ",0,0,0", buildMaParams());
            adDownloader.sendRequest(trackUrl);
            logger.debug(Utils.concatString("send BtnClkTrack to ", trackUrl));
          } catch (Exception exp) {
            String errMsg = Utils.concatString("Exceptions in onSendFullScreenCloseTrack, err = ", exp.toString());
            logger.debug(errMsg);
            Log.e("IxriLixError", errMsg);
          } finally {
            setRequestStatus(AdRequestStatus.ESendBtnThdClkTrack);
            logger.debug("-- onSendFullScreenCloseTrack"); 
          }
          
          // Expiring the session lets the receive state fetch a fresh ad, and message 3 moves the
          // request loop to the refresh state.
          if (adSession != null) {
            adSession.expire();
          }
          
          sendMessage(3, "RefreshAd");
        break;
        
        default:
        break;
      }	
      
      try{
        // The 50 ms pause keeps the poll from spinning; an interrupt only ends the pause early.
        Thread.sleep(50L);
      }catch(InterruptedException exp){
      }
    }	
  }
  
  @Override
  public final void onRequestThreadStart(RequestThread requestThread) {
    // Polls the ad state through stateOrdinalMap. Codes 1, 6, 3, 13, 14, 15 and 16 drive receive,
    // refresh, image download and the started, impression, third-party impression and ended
    // tracks; other codes fall to default.
    while (!stopped && !requestThread.stopRequested) {
      switch (getStateOrdinalMap()[state.ordinal()]) {
        default:
        break;
        
        case 1:
          // A live session with an image URL means the current ad is still usable. Nothing is
          // requested, and the state stays EReceiveAd and is checked again on every pass.
          if (adSession != null && !adSession.isExpired() && adSession.getImageUrl().length() > 0) {
            break;
          }
          
          logger.debug("++ onReceiveFullScreenAd");
          // Idle first so this case does not re-enter while the request runs. The outcome then
          // sets the next state, either directly to EGetImgMaterial or through message 18.
          setState(AdState.EIdle);
          
          InputStream stream = null;
          try{
            // Debug mode builds the URL from a template and skips the request when that yields
            // null.
            if (AdManager.getDebugMode()) {
              String queryUrl = buildAdUrlFromTemplate();
              if (queryUrl != null) {
                logger.debug(Utils.concatString("AdserverUrl:", queryUrl));
                stream = adDownloader.requestAd(queryUrl, adspaceIdBuffer.toString());
              }
            } else {
              String queryUrl = buildAdUrl();
              logger.debug(Utils.concatString("AdserverUrl:", queryUrl));
              stream = adDownloader.requestAd(queryUrl, adspaceIdBuffer.toString());
            }
            
            // The lines after this read imageUrl, adType and the tracking URL fields taken from
            // this reply.
            readAdServerInfo(stream);
            
            if (imageUrl.length() > 0) {
              // A session is created whenever an image URL is present, before the type check
              // below.
              adSession = new AdSession(this);
              adSession.setImageUrl(imageUrl);
            }
            
            // Only JPG, PNG and GIF can be shown. Any other type becomes an exception, so the
            // catch reports failure as message 18, which schedules a retry after 30 seconds.
            if(AdType.EAdJPG != adType && AdType.EAdPNG != adType && AdType.EAdGIF != adType){
              throw new XmlPullParserException("Invalidate mAdModel，可能因为不在广告定向区域，所以FullScreen广告位上现在没有可供展示的广告");
            }
            
            // Reloading the cache list lets onGetImgMaterial skip the download when the URL is
            // already cached.
            loadLocalFullScreenImgList();
            setState(AdState.EGetImgMaterial);
            // Splits the third-party click and impression URL strings into the queues that the
            // track states drain.
            Utils.splitTrackUrl(thirdPartyClickUrl.toString(), thirdPartyClickQueue);
            Utils.splitTrackUrl(impressionUrl.toString(), impressionQueue);
            
            // Success restores the 1 second retry delay and allows the started track to be sent
            // for the new ad.
            retryDelaySeconds = 1;
            startedTrackSent = false;
          }catch(Exception exp){
            String errMsg = Utils.concatString("Exceptions in onReceiveFullScreenAd, err = ", exp.toString());
            sendMessage(18, errMsg);
            logger.debug(errMsg);
            Log.e("IxriLixError", errMsg);
          }finally{
            AdDownloader.closeStream(stream);
            logger.debug("-- onReceiveFullScreenAd");
          }
        break;
        
        case 6:
          // stop() is called before the sleep; the rest of this pass still runs and sets
          // EReceiveAd.
          if (refreshPaused)
            stop();
          logger.debug("++ onRefreshAd");
          try {
            // Waits retryDelaySeconds before the next request: 1 s normally, 30 s after a failure
            // (30 * 1000 = 30000 ms). An interrupt shortens the wait but still leads to
            // EReceiveAd.
            Thread.sleep(retryDelaySeconds * 1000);
          } catch (InterruptedException ex) {
          } finally{
            setState(AdState.EReceiveAd);
          }
          logger.debug("-- onRefreshAd");  
        break;
        
        case 3:
          onGetImgMaterial();
        break;
        
        case 13:
          logger.debug("++ onSendFullScreenStartedTrack");
          
          try{
            // The started track uses code 210 and is reached from message 17. The finally block
            // chains to the impression track even if the send fails.
            String trackUrl = Utils.concatString(trackBaseUrl.toString(), "210", ",0,0,0", buildMaParams());
            adDownloader.sendRequest(trackUrl);
            logger.debug(Utils.concatString("send FullScreenStartedTrack to ", trackUrl));
          }catch(Exception exp){
            String errMsg = Utils.concatString("Exceptions in onSendFullScreenStartedTrack, err = ", exp.toString());
            logger.debug(errMsg);
            Log.e("IxriLixError", errMsg);
          }finally{
            setState(AdState.ESendFullScreenImpTrack);
            logger.debug("-- onSendFullScreenStartedTrack");
          }
        break;
        
        case 14:
          logger.debug("++ onSendFullScreenImpTrack");
          try {
            // The impression track uses code 2 and is followed by the third-party impression
            // queue.
            String trackUrl = Utils.concatString(trackBaseUrl.toString(), "2", ",0,0,0", buildMaParams());
            adDownloader.sendRequest(trackUrl);
            logger.debug(Utils.concatString("send FullScreenImpTrack to ", trackUrl));
          } catch (Exception exp) {
            String errMsg = Utils.concatString("Exceptions in onSendFullScreenImpTrack, err = ", exp.toString());
            logger.debug(errMsg);
            Log.e("IxriLixError", errMsg);
          } finally {
            setState(AdState.ESendFullScreenThdImpTrack);
            logger.debug("-- onSendFullScreenImpTrack");
          }
        break;
        
        case 15:
          // Idle first: an empty queue leaves EIdle and ends the chain. A non-empty queue has this
          // state set again in finally, so the next pass sends the next URL from the tail.
          setState(AdState.EIdle);
          
          int trackCount =impressionQueue.size();
          logger.debug(Utils.concatString("++ onSendFullScreenThdImpTrack, Size of list is ",trackCount));
          if(trackCount>0){
            try{
              final String trackUrl = (String) impressionQueue.get(trackCount - 1);
              impressionQueue.removeLast();
              adDownloader.sendRequest(trackUrl);
              logger.debug(Utils.concatString("send FullScreenThdImpTrack to ", trackUrl));
            }catch(Exception exp){
              String errMsg = Utils.concatString("Failed to onSendFullScreenThdImpTrack, err = ", exp.toString());
              logger.debug(errMsg);
              Log.e("IxriLixError", errMsg);
            }finally{
              setState(AdState.ESendFullScreenThdImpTrack);
            }
          }
          
          logger.debug("-- onSendFullScreenThdImpTrack");
        break;
        
        case 16:
          logger.debug("++ onSendFullScreenEndedTrack");
          
          setState(AdState.EIdle);
          try{
            // The ended track uses code 212 and is reached through onFullScreenAdEnded.
            String trackUrl = Utils.concatString(trackBaseUrl.toString(), "212", ",0,0,0", buildMaParams());
            adDownloader.sendRequest(trackUrl);
            logger.debug(Utils.concatString("send FullScreenEndedTrack to ", trackUrl));
          }catch(Exception exp){
            String errMsg = Utils.concatString("Exceptions in onSendFullScreenEndedTrack, err = ", exp.toString());
            logger.debug(errMsg);
            Log.e("IxriLixError", errMsg);
          }finally{
            logger.debug("-- onSendFullScreenEndedTrack");
          }
          
          // Expiring the session and asking for a refresh makes the next receive state request a
          // new ad after the retry delay.
          if (adSession != null) {
            adSession.expire();
          }
          
          sendMessage(3, "RefreshAd");
        break;
      }
      
      try{
        Thread.sleep(50L);
      }catch(InterruptedException exp){
      }
    }
  }
  
  /**
   * 获取FullScreenAd图片广告素材
   */
  private void onGetImgMaterial() {
    logger.debug("++ onGetImgMaterial");
    // Idle first; the outcome is reported as message 19 on success or message 18 on any exception.
    setState(AdState.EIdle);
    
    try {
      String imgUrlStr = imageUrl.toString();
      // Downloads only when the ad has a type and its URL is not cached yet; a cached URL goes
      // straight to message 19.
      if (AdType.EAdNONE != adType && !imagePaths.containsKey(imgUrlStr)) {
        InputStream stream = null;
        FileOutputStream outputStream = null;
        try {
          logger.debug(Utils.concatString("++ start to download FullScreen Img file", imgUrlStr));
          
          File directory = new File(AdConfig.imageCacheDir);
          if(!directory.exists()){
            directory.mkdirs();
          }
          
          stream = adDownloader.downloadStream(imgUrlStr);
          
          // The name is a yyyyMMddHHmmss timestamp followed by fsImg.tmp, and isCachedFileTimeout
          // later checks that name.
          String filePath = Utils.concatString(Utils.getNowTime("yyyyMMddHHmmss"), "fsImg.tmp");
          File file = new File(directory, filePath);
          // An existing file with the same name, from another download in the same second, is
          // replaced.
          if(file.exists()){
            file.delete();
          }
          
          try{
            outputStream = new FileOutputStream(file);
            byte buffer[] = new byte[16384];
            int count = 0;
            // Copies in 16 KB chunks until read returns -1 at the end of the stream.
            while((count = stream.read(buffer)) > 0){
              outputStream.write(buffer, 0, count);
            }
          }catch(Exception exp){
            // 下载失败时删除不完整的文件
            if(file.exists()){
              file.delete();
            }
            throw exp;
          }finally{
            AdDownloader.closeStream(stream);
            Utils.closeStream(outputStream);
          }
            
          // The URL is recorded only after the copy finishes, and then the whole list is rewritten
          // to disk.
          imagePaths.put(imgUrlStr, file.getAbsolutePath());
          saveLocalImgList();
        } catch (Exception e) {
          String errMsg = Utils.concatString("Failed to download FullScreen Img file, err = ", e.toString());
          logger.debug(errMsg);
          Log.e("IxriLixError", errMsg);
          // Rethrown so the outer catch reports message 18 and no success message is sent.
          throw e;
        }
        logger.debug("++ load remote fullscreen img");
      }
      sendMessage(19, "Received FullScreen Ad");
    } catch (Exception e) {
      String msg = Utils.concatString("Failed to get fullscreen ad material, err = ", e.toString());
      sendMessage(18, msg);
      logger.debug(msg);
      Log.e("IxriLixError", msg);
    } finally {
      logger.debug(Utils.concatString("-- onGetImgMaterial, AdModel = ", adType));
    }
  }
  
  private void loadLocalFullScreenImgList() {
    logger.debug("loadLocalFullScreenImgList");
    try {
      FileInputStream fis = null;
      InputStreamReader isr = null;
      try {
        String cacheFileName = "ixrilixFSImgs.fc";
        // The buffer is sized from the file length in bytes and filled by a single read call.
        int length = (int) context.getFileStreamPath(cacheFileName).length();
        char buffer[] = new char[length];

        fis = context.openFileInput(cacheFileName);
        isr = new InputStreamReader(fis);
        isr.read(buffer);

        String locaImgList = new String(buffer);
        // The map is cleared only after the file has been read, so a missing or unreadable file
        // leaves the in-memory entries unchanged.
        imagePaths.clear();
        String strArray[] = locaImgList.split("\n");

        for (int i = 0; i < strArray.length; i++) {
          // Each line is url|||path. A line without the separator makes substring throw, which
          // ends parsing at that line and keeps the earlier entries. An empty file fails the same
          // way, since its one empty line has no separator.
          int separator = strArray[i].indexOf("|||");
          String url = strArray[i].substring(0, separator);
          String filePath = strArray[i].substring(separator + "|||".length());
          File file = new File(filePath);
          // Keeps an entry only if its file still exists and isCachedFileTimeout, given the
          // timestamped file name, does not report it as stale.
          if (file.exists() && !Utils.isCachedFileTimeout(file.getName())) {
            imagePaths.put(url, filePath);
          }
        }

      } catch (Exception e) {
        logger.debug(Utils.concatString("Exceptions in loadLocalFullScreenImgList , err = ", e.toString()));
      } finally {
        if(isr != null){
          isr.close();
        }
        
        if(fis != null){
          fis.close();
        }
        
        // Runs after every load attempt and deletes cache files that are no longer listed in the
        // map.
        deleteUnusedImgs();
      }
    } catch (IOException ex) {
      logger.debug(Utils.concatString("Exceptions in loadLocalBannerImgList , err = ", ex.toString()));
    }
  }
  
  private void saveLocalImgList() {
    logger.debug("saveLocalFullScreenImgList");
    FileOutputStream fos = null;
    OutputStreamWriter writer = null;
    try {
      try {
        String cacheFileName = "ixrilixFSImgs.fc";

        // MODE_PRIVATE overwrites the list with the full current map each time.
        fos = context.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
        writer = new OutputStreamWriter(fos);
        Iterator iterator = imagePaths.keySet().iterator();
        while (iterator.hasNext()) {
          String url = (String) iterator.next();
          String filePath = (String) imagePaths.get(url);
          writer.write(url);
          writer.write("|||");
          writer.write(filePath);
          writer.write("\n");
        }

        writer.flush();

      } catch (Exception e) {
        logger.debug(Utils.concatString("Exceptions in saveLocalFullScreenImgList, err = ", e.toString()));
      } finally {
        if(writer != null){
          writer.close();
        }
        
        if(fos != null){
          fos.close();
        }
      }
    } catch (IOException ex) {
    }
  }
  
  public final void onClickFullScreenAd() {
    logger.debug("++ onClickFullScreenAd");
    logger.debug(Utils.concatString("++ open ", clickUrl.toString(), " with browser"));
    // The browser opens first. Setting the click status then makes the response loop send the
    // click track and drain the third-party click queue.
    AdEngine.getAdEngine().openBrowser(clickUrl.toString());
    logger.debug("-- open browser");
    setRequestStatus(AdRequestStatus.ESendFullScreenClkTrack);
    logger.debug("-- onClickFullScreenAd");
  }
  
  public final void onClickCloseButton() {
    logger.debug("++ onClickCloseButton");
    // Hands the close track to the response loop, which then expires the session and triggers a
    // refresh.
    setRequestStatus(AdRequestStatus.ESendFullScreenCloseTrack);
    logger.debug("-- onClickCloseButton");
  }
  
  /**
   * FullScreenAd暂停刷新使能，true为刷新暂停，false为恢复刷新
   * @param enable 暂停刷新使能，true为刷新暂停，false为恢复刷新
   */
  public final void setRefreshPaused(boolean enable){
    // The flag takes effect when the refresh state next runs; start() is called for both values.
    refreshPaused = enable;
    start();
  }
  
  /**
   * 全屏展示广告
   * @param arg Listener的参数<br>
   */
  public final void showFullScreenAd(Object arg){
    if(logger != null){
      logger.debug(Utils.concatString("++ showFullScreenAd arg =", arg == null ? "" : arg));  
    }
    
    // A fresh key per call keeps separate show requests apart, and it is passed to the activity as
    // the ArgName extra.
    String key = UUID.randomUUID().toString();
    if(arg != null){
      pendingArgs.put(key, arg);
    }
    
    try {
      // If any piece is missing (no session, an expired session, an empty URL, an uncached URL or
      // a deleted cached file), nothing can be shown, so the finish callback runs at once.
      if (adSession == null || adSession.isExpired() || adSession.getImageUrl().length() <= 0 ||
           !imagePaths.containsKey(adSession.getImageUrl().toString()) || !(new File((String) imagePaths.get(adSession.getImageUrl().toString()))).exists()) {
        runAdCallback(context, key);
      } else {
        Intent intent = new Intent();
        // NEW_TASK is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ArgName", key);
        intent.setClass(context, FullScreenAdActivity.class);
        context.startActivity(intent);
      }
    }catch(Exception exp){
      String errMsg = Utils.concatString("Exceptions in onReceiveFullScreenAd, err = ", exp.toString());
      sendMessage(18, errMsg);
      logger.debug(errMsg);
      Log.e("IxriLixError", errMsg);
    }
    
    if(logger != null){
      logger.debug(Utils.concatString("-- showFullScreenAd arg =", arg == null ? "" : arg));
    }
  }
  
  public final void onFullScreenAdEnded(){
    logger.debug("++ onFullScreenAdEnded");
    // Moves the request loop to the ended-track state, which then expires the session and
    // refreshes.
    setState(AdState.ESendFullScreenEndedTrack);
    logger.debug("-- onFullScreenAdEnded");
  }
  
  public final void setFinishListener(AdFullScreenFinishListener listener){
    finishListener = listener;
  }
  
  public final void runAdCallback(Context context, String key){
    final Object arg;
    // The argument is removed on first use, so a second call with the same key gets null.
    if(pendingArgs.containsKey(key)){
      arg = pendingArgs.get(key);
      pendingArgs.remove(key);
    }else{
      arg = null;
    }
    
    if(finishListener != null){
      // Runs the finish task and the show-callback task through TaskRunner with the argument,
      // which may be null.
      TaskRunner.run(new FinishCallbackTask(this), new ShowCallbackTask(this, context, arg));
    }
  }
  
  private void deleteUnusedImgs() {
    File directory = new File(AdConfig.imageCacheDir);
    if(!directory.exists()){
      return;
    }
    
    // Deletes every entry in the cache directory whose absolute path is not a value in imagePaths,
    // so the map must be loaded before this runs.
    File files[] = directory.listFiles();
    for (int i = 0; i < files.length; i++) {
      if(!imagePaths.containsValue(files[i].getAbsolutePath())){
        files[i].delete();  
      }
    }
  }
  
	public final void showImage(GifImageView gifImageView, FullScreenImageListener listener){
		logger.debug("++ showFullScreenAdImg");
		
		// Uses the cached path for the current session's image URL and picks the loader and viewer
		// task pair that matches adType.
		String imageKey = adSession.getImageUrl().toString();
		String imagePath = (String) imagePaths.get(imageKey);
		try{
		  if (AdType.EAdJPG == adType) {
        TaskRunner.run(new JpgLoadTask(this, imagePath), new JpgShowTask(this, gifImageView, listener));
      } else if (AdType.EAdPNG == adType) {
        TaskRunner.run(new PngLoadTask(this, imagePath), new PngShowTask(this, gifImageView, listener));
      } else if (AdType.EAdGIF == adType) {
        TaskRunner.run(new GifLoadTask(this, imagePath), new GifShowTask(this, gifImageView, listener));
      } else {
        sendMessage(18, "Invalidate mAdModel");
      }
		}catch(Exception exp){
		  exp.printStackTrace();
		}finally{
			Utils.closeStream((InputStream) null);
			Utils.closeStream((OutputStream) null);
		}
		
		logger.debug("-- showFullScreenAdImg");
	}

  @Override
  protected final String getFcValue() {
    // Reads the parameters that onFcParamsReceived stored.
    return getFcParams("ixrilixFSFC.fc");
  }
  
  public final int getIntAdId(){
    int value;
    try {
      // An unparseable or empty id yields 0; for example, "42" gives 42 and "abc" gives 0.
      value = Integer.valueOf(adId.toString());
    } catch (Exception exp) {
      value = 0;
    }

    return value;
  }
  
  @Override
  public final boolean handleMessage(Message msg) {
    // Message codes: 18 is failure, 3 is refresh, 17 is display and 19 is ad received.
    switch (msg.what) {
      case 18:
        if (adListener != null) {
          adListener.onFailedToReceiveFullScreenAd();
        }
        
        // Failure marks the ad unavailable and raises the retry delay to 30 s, then falls through
        // to case 3 to schedule the refresh.
        adAvailable = false;
        retryDelaySeconds = 30;
      case 3:
        setState(AdState.ERefreshAd);
      break;
      
      case 17:
        if (adListener != null) {
          adListener.onDisplayFullScreenAd();
        }
  
        // Only the first display of each received ad sends the started track.
        if (!startedTrackSent) {
          setState(AdState.ESendFullScreenStartedTrack);
        }
        
        startedTrackSent = true;
      break;
      
      case 19:
        if (adListener != null) {
          adListener.onReceiveFullScreenAd();
        }
      break;
      
      default:
      break;
    }
    
    if(msg != null){
      // Drops any queued messages with the same code, so repeated posts of one code collapse into
      // this single handling.
      handler.removeMessages(msg.what);
    }
    
    return true;
  }
  
  /**
   * Lazily built tables that turn enum ordinals into the case numbers used by the two loops.
   * Entries left at 0 match no case and go to default.
   */
  private static int[] stateOrdinalMap;
  
  private static int[] trackOrdinalMap;
  
  private static int[] getStateOrdinalMap(){
  	if(stateOrdinalMap == null){
  		int[] array = new int[AdState.values().length];
    	
  		try {
  			// Each assignment is guarded, so a constant missing from the enum at runtime leaves
  			// its slot at 0 instead of failing the whole table.
  			array[AdState.EGetImgMaterial.ordinal()] = 3;        
    } catch (NoSuchFieldError error) {
    }   
    
    try {
    	array[AdState.EGetShrinkFSImgMaterial.ordinal()] = 2;        
    } catch (NoSuchFieldError error) {
    }  
    
    try {
    	// EIdle maps to 17, which has no case in the request loop, so an idle pass only waits.
    	array[AdState.EIdle.ordinal()] = 17;        
    } catch (NoSuchFieldError error) {
    }   
    
    try {
    	array[AdState.EReceiveAd.ordinal()] = 1;        
    } catch (NoSuchFieldError error) {
    }   
    
    try {
    	array[AdState.ERefreshAd.ordinal()] = 6;        
    } catch (NoSuchFieldError error) {
    }   
    
    try {
    	array[AdState.ESendFullScreenEndedTrack.ordinal()] = 16;        
    } catch (NoSuchFieldError error) {
    }   
    
    try {
    	array[AdState.ESendFullScreenImpTrack.ordinal()] = 14;        
    } catch (NoSuchFieldError error) {
    } 
    
    try {
    	array[AdState.ESendFullScreenStartedTrack.ordinal()] = 13;        
    } catch (NoSuchFieldError error) {
    } 
    
    try {
    	array[AdState.ESendFullScreenThdImpTrack.ordinal()] = 15;        
    } catch (NoSuchFieldError error) {
    } 
    
    try {
    	array[AdState.ESendImpTrack.ordinal()] = 4;        
    } catch (NoSuchFieldError error) {
    }
    
    try {
    	array[AdState.ESendShrinkFSImpTrack.ordinal()] = 7;        
    } catch (NoSuchFieldError error) {
    }
    
    try {
    	array[AdState.ESendShrinkFSThdImpTrack.ordinal()] = 8;        
    } catch (NoSuchFieldError error) {
    }
    
    try {
    	array[AdState.ESendThdImpTrack.ordinal()] = 5;        
    } catch (NoSuchFieldError error) {
    }
    
    try {
    	array[AdState.ESendVideoEndedImpTrack.ordinal()] = 11;        
    } catch (NoSuchFieldError error) {
    }
    
    try {
    	array[AdState.ESendVideoEndedThdImpTrack.ordinal()] = 12;        
    } catch (NoSuchFieldError error) {
    }
    
    try {
    	array[AdState.ESendVideoStartedImpTrack.ordinal()] = 9;        
    } catch (NoSuchFieldError error) {
    }
    
    try {
    	array[AdState.ESendVideoStartedThdImpTrack.ordinal()] = 10;        
    } catch (NoSuchFieldError error) {
    }
    
    stateOrdinalMap = array;
  	}
  	
  	return stateOrdinalMap;
  }
  
	private static int[] getTrackOrdinalMap(){
		if(trackOrdinalMap == null){
			int[] array = new int[AdRequestStatus.values().length];
  		try {
  			// EIdle maps to 14, which the response loop treats as default.
  			array[AdRequestStatus.EIdle.ordinal()] = 14;
  		} catch (NoSuchFieldError error) {
  		}
  		
  		try {
  			array[AdRequestStatus.ESendBtnClkTrack.ordinal()] = 3;
  		} catch (NoSuchFieldError error) { 
  		}
  		
  		try {
  			array[AdRequestStatus.ESendBtnThdClkTrack.ordinal()] = 4;
  		} catch (NoSuchFieldError error) {
  		}
  		
  		try {
  			array[AdRequestStatus.ESendClkTrack.ordinal()] = 1;
  		} catch (NoSuchFieldError error) {
  		}
  		
  		try {
  			array[AdRequestStatus.ESendFullScreenClkThdTrack.ordinal()] = 12;
  		} catch (NoSuchFieldError error) {
  		}
  		
  		try {
  			array[AdRequestStatus.ESendFullScreenClkTrack.ordinal()] = 11;
  		} catch (NoSuchFieldError error) {
  		}
  		
  		try {
  			array[AdRequestStatus.ESendFullScreenCloseTrack.ordinal()] = 13;
  		} catch (NoSuchFieldError error) {
  		}
  		
  		try {
  			array[AdRequestStatus.ESendShrinkFSClkTrack.ordinal()] = 5;
  		} catch (NoSuchFieldError error) {
  		}
  		
  		try {
  			array[AdRequestStatus.ESendShrinkFSThdClkTrack.ordinal()] = 6;
  		} catch (NoSuchFieldError error) {
  		}
  		
  		try {
  			array[AdRequestStatus.ESendThdClkTrack.ordinal()] = 2;
  		} catch (NoSuchFieldError error) {
  		}
  		
  		try {
  			array[AdRequestStatus.ESendVideoClkTrack.ordinal()] = 7;
  		} catch (NoSuchFieldError error) {
  		}
  		
  		try {
  			array[AdRequestStatus.ESendVideoCloseClkTrack.ordinal()] = 9;
  		} catch (NoSuchFieldError error) {
  		}
  		
  		try {
  			array[AdRequestStatus.ESendVideoCloseThdClkTrack.ordinal()] = 10;
  		} catch (NoSuchFieldError error) {
  		}
  		
  		try {
  			array[AdRequestStatus.ESendVideoThdClkTrack.ordinal()] = 8;
  		} catch (NoSuchFieldError error) {
  		}
  		
  		// The table is stored only after every slot has been set.
  		trackOrdinalMap = array;
		}
  		
  	return trackOrdinalMap;
  }
}
