/*
 * Base class for an ad request that builds the ad server query, parses the server's XML reply into
 * shared string buffers and exposes the results to subclasses. start() reads an optional debug
 * config file, captures device identifiers, creates the logger and launches a RequestThread and a
 * ResponseThread that both receive this object. Worker threads report back through sendMessage(),
 * which posts to a Handler, so handleMessage runs on the thread that constructed the request. Most
 * helpers write through logger, which start() creates, so start() must run before
 * readAdServerInfo, saveFcParams, getFcParams or the URL builders are called.
 */
package com.ixrilix.android.ads.fetch;

import static com.ixrilix.android.ads.Utils.concatString;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdDownloader;
import com.ixrilix.android.ads.AdGender;
import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdLogger;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.AdRequestStatus;
import com.ixrilix.android.ads.AdServerParser;
import com.ixrilix.android.ads.AdState;
import com.ixrilix.android.ads.AdType;
import com.ixrilix.android.ads.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements Handler.Callback without defining handleMessage, so every concrete subclass must
 * supply it to react to messages posted by sendMessage().
 */
public abstract class AdBaseRequest implements Handler.Callback {

	protected RequestThread requestThread;
	protected ResponseThread responseThread;
	
    //for record ouput && debug
    protected AdLogger logger;
    protected Context context;
    protected Handler handler;
    protected AdState state = AdState.EReceiveAd;
    protected AdType adType = AdType.EAdNONE;
    /**
     * Static, so one listener is shared by every request instance, and a later setListener call
     * replaces it for all of them.
     */
    protected static AdListener adListener = null;

    /**
     * Output buffers handed to AdServerParser.fillAdInfo; they are reused across responses and
     * emptied by resetBuffers() before each fill.
     */
    protected StringBuffer adId = new StringBuffer();
    protected StringBuffer adFormat = new StringBuffer();
    protected StringBuffer clickUrl = new StringBuffer();
    protected StringBuffer thirdPartyClickUrl = new StringBuffer();
    protected StringBuffer impressionUrl = new StringBuffer();
    protected StringBuffer trackBaseUrl = new StringBuffer();
    protected StringBuffer fcParams = new StringBuffer();
    protected StringBuffer bufJ = new StringBuffer();
    protected StringBuffer bufK = new StringBuffer();
    protected StringBuffer bufL = new StringBuffer();
    protected StringBuffer bufM = new StringBuffer();
    protected StringBuffer imageUrl = new StringBuffer();
    protected StringBuffer bufO = new StringBuffer();
    protected StringBuffer bufP = new StringBuffer();
    protected StringBuffer bufQ = new StringBuffer();
    protected StringBuffer bufR = new StringBuffer();
    protected StringBuffer bufS = new StringBuffer();
    protected StringBuffer bufT = new StringBuffer();
    protected StringBuffer bufU = new StringBuffer();
    protected StringBuffer bufV = new StringBuffer();
    protected StringBuffer bufW = new StringBuffer();
    protected StringBuffer bufX = new StringBuffer();
    protected StringBuffer bufY = new StringBuffer();
    protected StringBuffer fullScreenImageUrl = new StringBuffer();
    protected StringBuffer bufA = new StringBuffer();
    protected StringBuffer bufB = new StringBuffer();
    protected StringBuffer bufC = new StringBuffer();
    protected StringBuffer videoUrl = new StringBuffer();
    protected StringBuffer bufE = new StringBuffer();
    protected StringBuffer bufF = new StringBuffer();
    protected StringBuffer bufG = new StringBuffer();
    // set by start(), cleared by stop()
    protected boolean running = false;
    // set by stop()
    protected boolean stopped = false;
    protected StringBuffer imei = new StringBuffer();
    protected StringBuffer model = new StringBuffer();
    protected StringBuffer phoneNumber = new StringBuffer();
    
    protected StringBuffer adspaceIdBuffer = new StringBuffer();
    
    protected boolean adAvailable = false;
    protected boolean flagP = false;
    
    /**
     * Cleared together with the buffers in resetBuffers(), so their contents last only until the
     * next server response is read.
     */
    protected LinkedList impressionQueue = new LinkedList();
    protected LinkedList thirdPartyClickQueue = new LinkedList();
    protected LinkedList queueS = new LinkedList();
    
    protected AdRequestStatus requestStatus = AdRequestStatus.EIdle;
    
    // download resources
    protected AdDownloader adDownloader = null;
	
	public AdBaseRequest(Context context) {
		this.context = context;
		this.adDownloader = new AdDownloader(this.context);
		// Handler(Callback) binds to the Looper of the constructing thread, so the request must be
		// created on a thread that has one, such as the main thread.
		this.handler = new Handler(this);
	}
    
	/**
	 * 设置广告回调监听器
	 * @param l 需要设置的监听器
	 */
	public static void setListener(AdListener l) {
		adListener = l;
	}
	
	public void onResponseThreadStart(ResponseThread responseThread) {}
	public void onRequestThreadStart(RequestThread requestThread) {}
	
	/**
	 * 设置请求状态
	 * @param requestStatus 请求状态
	 */
	protected final void setRequestStatus(AdRequestStatus requestStatus) {
		this.requestStatus = requestStatus;
	}
	
	/**
	 * 设置广告展示状态
	 * @param s 新的广告展示状态
	 */
	protected final void setState(AdState s)
	{
		
		this.state = s;
	}
	
	protected final void sendMessage(int msgId, Object obj) {
		// Posting through the handler lets the download and worker threads hand results to
		// handleMessage on the handler's thread instead of their own.
		Message msg = new Message();
		msg.what = msgId;
		msg.obj = obj;
		this.handler.sendMessage(msg);
	}
	
	/**
	 * 读取广告服务器返回的xml，获取广告类型及展示所需的相关参数
	 * @param inputStream 广告服务器返回的xml流
	 * @throws IOException 从流中读取数据时可能产生的异常
	 * @throws XmlPullParserException 解析xml时可能产生的异常
	 */
	protected final void readAdServerInfo(InputStream inputStream) throws IOException, XmlPullParserException 
	{
		 logger.debug("++ readAdserverInfo");
	 	 
	     // The stream is parsed fully before any buffer is cleared, so a parse exception leaves
	     // the previous response's values in place.
	     AdServerParser parser = new AdServerParser();
	     parser.setLogger(logger);
	     parser.parse(inputStream);
	
	     //resetBuffers before receive information from adserver
	     resetBuffers();
	     
	     parser.fillAdInfo(this.adId, this.adFormat, this.clickUrl, this.thirdPartyClickUrl, this.impressionUrl, 
	    		   this.trackBaseUrl, this.fcParams, this.bufJ, this.bufK, this.bufL, this.bufM,
	               this.imageUrl, this.bufO, this.bufP, this.bufQ, this.bufR, this.bufS, 
				   this.bufT, this.bufU, this.bufV, this.bufW, this.bufX, this.bufY,
				   this.fullScreenImageUrl, this.bufA, this.bufB, this.bufC,
				   this.videoUrl, this.bufE, this.bufF, this.bufG);
	    
	     // The format match ignores case, so "JPG" and "jpg" both give EAdJPG; any other value,
	     // including an empty one, falls back to EAdNONE.
	     if (0 == adFormat.toString().compareToIgnoreCase("txt"))
	     {
	         this.adType = AdType.EAdTXT;
	     }
	     else if(0 == adFormat.toString().compareToIgnoreCase("jpg"))
	     {
	         this.adType = AdType.EAdJPG;
	     }
	     else if(0 == adFormat.toString().compareToIgnoreCase("png"))
	     {
	         this.adType = AdType.EAdPNG;
	     }
	     else if(0 == adFormat.toString().compareToIgnoreCase("gif"))
	     {
	         this.adType = AdType.EAdGIF;
	     } else {
	    	 this.adType = AdType.EAdNONE;
	     }
	     
	     // Hook for subclasses; the base version ignores the value, and it runs after the buffers
	     // hold the new response.
	     onFcParamsReceived(fcParams.toString());
	     
	     logger.debug(concatString(this.adFormat, " : "));
	     logger.debug(concatString("ImpUrl:", this.impressionUrl.toString()));
	     logger.debug(concatString("ClkUrl:", this.clickUrl.toString()));
	     logger.debug(concatString("FC:", this.fcParams.toString()));
	     logger.debug(concatString("FullScreenImgAddr:", this.fullScreenImageUrl.toString()));
	     logger.debug(concatString("VideoAddr:", this.videoUrl.toString()));
	     // An image address is only logged for image formats, since text and unknown ads carry
	     // none.
	     if (AdType.EAdTXT != this.adType && AdType.EAdNONE != this.adType) {
	    	 logger.debug(concatString("ImgAddr:", this.imageUrl.toString()));
	     }
	     
	     logger.debug("-- readAdserverInfo");
	}
	
	protected void onFcParamsReceived(String fcParams) {
		// do nothing
	}
	
	protected final void saveFcParams(String fcValue, String fileName) {
		FileOutputStream outStream = null;

		OutputStreamWriter outWriter = null;

		logger.debug(concatString("saveFcParams : ", fcValue));

		try {
			// MODE_PRIVATE replaces any earlier content of the file, so only the latest value is
			// kept; failures are logged and swallowed, leaving the caller unaware.
			outStream = this.context.openFileOutput(fileName, Context.MODE_PRIVATE);

			outWriter = new OutputStreamWriter(outStream);

			outWriter.write(fcValue);

			outWriter.flush();

		} catch (Exception e) {
			logger.debug(concatString("Exceptions in saveFcParams, err = ",  e.toString()));
		} finally {
			try {
				if (null != outWriter) {
					outWriter.close();
				}
				if (null != outStream) {
					outStream.close();
				}
			} catch (IOException e) {
				// do nothing
			}
		}
	}
	
	protected final String getFcParams(String fileName) {
		String fcParams = null;
		File aFile = null;

		long filelength = 0;

		FileInputStream inStream = null;

		InputStreamReader inReader = null;

		try {
			aFile = context.getFileStreamPath(fileName);

			// The char array is sized from the byte length of the file, so a 5-byte ASCII file
			// yields a 5-character string; any exception, such as a missing file, makes the method
			// return null.
			filelength = aFile.length();

			char[] filecontent = new char[(int) filelength];

			inStream = context.openFileInput(fileName);

			inReader = new InputStreamReader(inStream);

			inReader.read(filecontent);

			fcParams = new String(filecontent);

		} catch (Exception e) {
			logger.debug(concatString("Exceptions in getFcParams 1, err = ", e.toString()));
		} finally {
			try {
				if (null != inReader) {
					inReader.close();
				}
				if (null != inStream) {
					inStream.close();
				}
			} catch (IOException e) {
				logger.debug(concatString("Exceptions in getFcParams 2, err = ", e.toString()));
			}
		}

		return fcParams;
	}
	
	protected void updateAdspaceId() {
		this.adspaceIdBuffer.setLength(0);
		this.adspaceIdBuffer.append(AdManager.getAdspaceId());
	}
	
	/**
	 * Default frequency value is empty; subclasses may override it to supply the fc query
	 * parameter.
	 */
	protected String getFcValue() {
		return "";
	}
	
	@Override
	protected void finalize() {
		if (logger != null)
		{
			logger.closeLogFile();
			logger.closeOutputFile();
		}
	}
	
	protected void resetBuffers() {
		this.adId.setLength(0);
		this.adFormat.setLength(0);
		
		this.imageUrl.setLength(0);
		this.clickUrl.setLength(0);
		this.thirdPartyClickUrl.setLength(0);
		
		this.impressionUrl.setLength(0);
		this.trackBaseUrl.setLength(0);
		this.fcParams.setLength(0);
		this.bufJ.setLength(0);
		
		this.bufO.setLength(0);
		this.bufM.setLength(0);
		
		this.impressionQueue.clear();
		this.thirdPartyClickQueue.clear();
		this.queueS.clear();
		
		this.bufP.setLength(0);
		this.bufQ.setLength(0);
		this.bufR.setLength(0);
		this.bufS.setLength(0);
		this.bufT.setLength(0);
		this.bufU.setLength(0);
		this.bufV.setLength(0);
		this.bufW.setLength(0);
		this.bufX.setLength(0);
		this.bufY.setLength(0);
		
		this.fullScreenImageUrl.setLength(0);
		this.bufA.setLength(0);
		this.bufB.setLength(0);
		this.bufC.setLength(0);
		
		this.videoUrl.setLength(0);
		this.bufE.setLength(0);
		this.bufF.setLength(0);
		this.bufG.setLength(0);
	}
	
	protected final String buildMaParams() {
		// Stays empty if anything below throws, so callers append nothing rather than fail.
		String maString = "";
		
		try {
			final String maFmt = "%s,%s,%s,%s,%s,%s,%s,%s";

			String osVer = concatString("Android ", Build.VERSION.RELEASE);
			// Eight fields are each URL-encoded and joined by commas; gender becomes "2" for
			// EFemale and "1" otherwise.
			String maValue = String.format(maFmt, 
					URLEncoder.encode("2.3.6", "utf-8"), 
					URLEncoder.encode(osVer, "utf-8"),
					URLEncoder.encode(this.phoneNumber.toString(), "utf-8"), 
					URLEncoder.encode(this.model.toString(), "utf-8"),
					URLEncoder.encode(AdManager.getResolution(), "utf-8"),
					(AdManager.getGender() == AdGender.EFemale) ? "2" : "1",    //1 indicates Male
					URLEncoder.encode(AdManager.getPostalCode(), "utf-8"),
					URLEncoder.encode(AdManager.getBirthday(), "utf-8")
			);
			// The joined string is encoded a second time, so commas become %2C and an earlier "+"
			// from a space becomes %2B; "Android 13" ends up as "Android%2B13".
			maValue = URLEncoder.encode(maValue, "utf-8");
			maString = concatString("&ma=", maValue);
		}catch (Exception e) {
			String exps = concatString("Failed to getMaParams, err = ", e.toString());
			logger.debug(exps);
			Log.e("IxriLixError", exps);
		}
		
		return maString;
	}

	protected final String buildAdUrl() throws UnsupportedEncodingException {
		String fcValue = this.getFcValue();
		// A value containing a space is sent as empty rather than inserted raw into the query.
		if (fcValue != null && -1 != fcValue.indexOf(" ")) {
			fcValue = "";
		}
		
		logger.debug(concatString("FC:", fcValue));
		
		// Refreshed on every build so a change to the adspace id through AdManager after start()
		// reaches the next request.
		this.updateAdspaceId();
		
		return concatString(String.format("https://adserver.example/a.htm?pv=1&sp=%s,0,0,0,0,1,1,10&ec=utf-8&cb=%d&fc=%s&ts=1262152690.23&stt=4&mpid=100&muid=%s&g=4&an=%s&ct=%s&ua=%s&bn=%s&pad=0", 
				adspaceIdBuffer, 
				Utils.GetRandomNumber(),
				fcValue,
				URLEncoder.encode(this.imei.toString(), "utf-8"),
				URLEncoder.encode(AdManager.getAppName().toString(), "utf-8"),
				URLEncoder.encode(AdManager.getContentTargeting().toString(), "utf-8"),
				URLEncoder.encode(AdManager.getPhoneUA().toString(), "utf-8"),
				URLEncoder.encode(Build.BRAND, "utf-8")
			), buildMaParams());
	}
	
	protected final String buildAdUrlFromTemplate() throws UnsupportedEncodingException {
		String fcValue = this.getFcValue();
		if (fcValue != null && -1 != fcValue.indexOf(" ")) {
			fcValue = "";
		}
		
		logger.debug(concatString("FC:", fcValue));
		
		this.updateAdspaceId();
		
		// Same parameters as buildAdUrl but with the configurable template, which start() may
		// replace through the testurl key; here the identifier is inserted without URL encoding.
		return concatString(String.format(AdConfig.adUrlTemplate, 
				adspaceIdBuffer, 
				Utils.GetRandomNumber(),
				fcValue,
				this.imei.toString(),
				URLEncoder.encode(AdManager.getAppName().toString(), "utf-8"),
				URLEncoder.encode(AdManager.getContentTargeting().toString(), "utf-8"),
				URLEncoder.encode(AdManager.getPhoneUA().toString(), "utf-8"),
				URLEncoder.encode(Build.BRAND, "utf-8")
			), buildMaParams());
	}

			
	public final void start() {		
		// A second start() while running only resets the display state; it neither re-reads the
		// config nor starts more threads.
		if (!running) {
			stopped = false;
			adAvailable = false;
			flagP = false;
			
			//load output && debug config file
			final File  configFile = new File(AdConfig.DEBUG_CONFIG_PATH);
			// The debug config switches on debug and log mode and holds "key:value" lines; each
			// line is split at its first colon, so "bannerAdSpaceId: 123" gives key
			// "bannerAdSpaceId" and value "123" after trim, while the key itself is not trimmed
			// and must match exactly.
			if (configFile.exists()) {
				AdManager.setDebugMode(true);
				AdManager.setLogMode(true);
				
				FileInputStream inStream = null;

				InputStreamReader inReader = null;
				try {
					inStream = new FileInputStream(configFile);
					
					inReader = new InputStreamReader(inStream);
					
			        char[] filecontent = new char[(int) configFile.length()];
			        
			        inReader.read(filecontent);
			        
			        String content = new String(filecontent);
			        
			        // Carriage returns are removed first so lines ending in CRLF split cleanly on
			        // "\n".
			        content = content.replace("\r", "");
			        
			        String[] pairs = content.split("\n");
			        
			        for (int i = 0; i < pairs.length; i++) {
						String line = pairs[i];
						int pos = line.indexOf(':');
						if (pos >= 0 && pos < line.length()) {
							String key = line.substring(0, pos);
							String value = line.substring(pos + 1);
							if (key.equals("testurl")) {
								//开发测试使用,修改测试服务器地址
								AdConfig.adUrlTemplate = concatString(value.trim(), "/a.htm?pv=1&sp=%s,0,0,0,0,1,1,10&ec=utf-8&cb=%d&fc=%s&ts=1262152690.23&stt=4&mpid=100&muid=%s&g=4&an=%s&ct=%s&ua=%s&bn=%s&pad=0");
							} else if (key.equals("bannerAdSpaceId")) {
								//开发测试使用,修改测试广告位
								AdManager.setAdspaceId(value.trim());
							} else if (key.equals("shrinkFSAdSpaceId")) {
								AdManager.setShrinkFSAdspaceId(value.trim());
							} else if (key.equals("videoPreAdSpaceId")) {
								AdManager.setVideoAdspaceId(value.trim());
							} else if (key.equals("fullScreenAdSpaceId")) {
								AdManager.setFullScreenAdspaceId(value.trim());
							}
						}
					}

				} catch (FileNotFoundException e) {
					// do nothing
				} catch (IOException e) {
					// do nothing
				} finally {
					Utils.closeStream(inStream);
				}
			}
			
			TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
			
			// Identifiers are only overwritten when a value is returned, so a null keeps whatever
			// an earlier start() stored.
			String imeiString = Utils.getIMEI(this.context);
			String telnum = tm.getLine1Number();
			
			if (imeiString != null) {
				imei.setLength(0);
				imei.append(imeiString);
			}
			if (telnum != null) {
				phoneNumber.setLength(0);
				phoneNumber.append(telnum);
			}
			
			// The config file is read before this copy, so adspace ids it passes to AdManager are
			// set when the buffer is filled; the buffer must be filled before the logger file
			// names below are built from it.
			this.updateAdspaceId();
		
			model.setLength(0);
			// Spaces in the model name become "%20", so "Pixel 7" is stored as "Pixel%207".
			model.append(Build.MODEL.replaceAll(" ", "%20"));
			
			logger = new AdLogger();
			logger.setLogFile(concatString("IxriLix_", adspaceIdBuffer, ".txt"));
			logger.setOutputFile(concatString("IxriLixOutput_", adspaceIdBuffer, ".txt"));
			adDownloader.setLogger(logger);
			this.state = AdState.EReceiveAd;
			
			// Both threads are created only after the logger and identifiers are ready, since they
			// receive this object and can use them at once.
			this.requestThread = new RequestThread(this);
			this.requestThread.start();
			
			this.responseThread = new ResponseThread(this);
			this.responseThread.start();
			
			// Set last, so an exception above leaves running false and a later start() tries
			// again.
			running = true;	
		} else {
			state = AdState.EReceiveAd;
		}
	}
    
	/**
	 * Stopping only raises stopRequested on live threads and drops the references without waiting
	 * for them, so a thread can still be finishing work after stop() returns.
	 */
	public void stop() {
		
	    stopped = true;
	    running = false;
		adAvailable = false;
		flagP = false;
		
		try {
			if (requestThread != null && requestThread.isAlive())
			{
				requestThread.stopRequested = true;
				requestThread = null;
			}
			
			if (responseThread != null && responseThread.isAlive())
			{
				responseThread.stopRequested = true;
				responseThread = null;
			}
			
			// The logger object is kept; a later start() replaces it with a new one.
			if (logger != null)
			{
				logger.closeLogFile();
				logger.closeOutputFile();
			}
		} catch (Exception e) {
			//do nothing
		}
	}
}
