/*
 * Compose screen for a post of at most 140 characters with an optional image, aimed at one target
 * chosen by the "sendtowho" extra: 101 Sina, 102 Tencent, 103 Qzone. onCreate reads the intent,
 * fills the text, previews an attached image and wires one click listener and a text watcher.
 * submitContent validates the text, disables the send button, shows progress and starts a publish
 * task on a new thread. onSendFinished reverses those two UI steps. The many static accessors
 * expose private state to the listener, handler and task classes in another package.
 */
package oms.mspaces.view.sns;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tauth.TencentOpenAPI;
import com.tencent.weibo.utils.OAuthClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import oms.mobeecommon.BolgCancelListener;
import oms.mobeecommon.BolgClickListener;
import oms.mobeecommon.BolgHandler;
import oms.mobeecommon.BolgTextWatcher;
import oms.mobeecommon.CommonUtils;
import oms.mobeecommon.DialogToastHelper;
import oms.mobeecommon.PublishTopicCallback;
import oms.mobeecommon.QzonePublishTask;
import oms.mobeecommon.SinaPublishTask;
import oms.mobeecommon.SyncServiceHelper;
import oms.mobeecommon.TencentPublishTask;
import oms.mobeecommon.TencentTokenTask;
import oms.mobeecommon.TencentWeiboSupport;
import oms.mspaces.R;
import oms.mspaces.view.BasicActivity;

public class NewBolg extends BasicActivity {
	
	private int sendTarget = 0; // destination for the outgoing SNS.

    /**
     * Set true only after an image URI passes the data-directory check and its preview is shown;
     * clearImageAttached resets it.
     */
    private boolean imageAttached = false;
    
    /**
     * From the "saveaccesstoken" extra; when true, onCreate also runs the token branch for
     * sendTarget.
     */
    private boolean saveAccessToken = false;
    
    private Uri imageUri = null;
    
    private String appId;
    
    /**
     * Read by publishTopic together with openId and appId when calling TencentOpenAPI.addTopic.
     */
    public String accessToken;
    
    public String openId;
    
    private EditText contentInput = null;
    
    private TextView wordCountView = null;
    
    private View sendButton = null;
    
    private View sinaButton = null;
    
    private View qzoneButton = null;
    
    private View  imagePanel = null;
    
    private View tencentButton = null;

    private ImageView imagePreview = null;
    
    private ProgressDialog progressDialog = null;
    
    /**
     * postMessage queues messages with what 1 on this handler.
     */
    private Handler handler = new BolgHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.newbolg);
        
    	contentInput = (EditText) findViewById(R.id.content_input);
    	wordCountView = (TextView) findViewById(R.id.word_count);
    	imagePreview = (ImageView) findViewById(R.id.img_preview);
    	sendButton = findViewById(R.id.btn_send);
    	sinaButton = findViewById(R.id.button_sina);
    	qzoneButton = findViewById(R.id.button_qzone);
    	imagePanel = findViewById(R.id.img_panel);
    	tencentButton = findViewById(R.id.button_tencent);
    	
    	// The one listener instance serves all four buttons.
    	View.OnClickListener clickListener = new BolgClickListener(this);
    	sendButton.setOnClickListener(clickListener);
    	sinaButton.setOnClickListener(clickListener);
    	qzoneButton.setOnClickListener(clickListener);
    	tencentButton.setOnClickListener(clickListener);

    	contentInput.addTextChangedListener(new BolgTextWatcher(this));
    	
    	Intent intent = getIntent();
    	String content = intent.getStringExtra(Intent.EXTRA_TEXT);
    	if (content != null && content.length() > 0) {
    		contentInput.setText(content);
    	}
    	// A missing extra gives 0, which matches no target, so submitContent only logs and the
    	// token branch shows the failure dialog.
    	sendTarget = intent.getIntExtra("sendtowho", 0);
    	saveAccessToken = intent.getBooleanExtra("saveaccesstoken", false);
    	appId = intent.getStringExtra("appid");
    	
    	// Image attached?
    	Parcelable parcelableExtra = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (parcelableExtra != null) {
        	try {
        		Uri streamUri = (Uri) parcelableExtra;
        		// A path resolving inside this app's own data directory is refused; the image
        		// stays unattached and no preview is shown.
        		if (isInDataDir(streamUri.getPath())) {
        			Log.e("NewBolg", "attachment rejected: " + streamUri);
        		} else {
        			imageUri = streamUri;
        			Bitmap b = BitmapFactory.decodeFile(imageUri.getPath());
        			imagePreview.setImageBitmap(b);
        			imagePanel.setVisibility(View.VISIBLE);
        			imageAttached = true;
        		}
        	} catch (Exception e) {
        		// A non-Uri extra (ClassCastException) or an IOException from path
        		// canonicalization ends up here and leaves imageAttached false.
        		Log.e("NewBolg", e.toString());
        	}
        }
        
        if (saveAccessToken) {
        	// 101 needs no action, 102 fetches a Tencent token in the background, and every other
        	// value, 103 included, shows the save-failed dialog.
        	switch (sendTarget) {
			case 101: // Sina Weibo
				break;
			case 102: // Tencent Weibo
				Uri uri = getIntent().getData();
				OAuthClient client = TencentWeiboSupport.getInstance().getClient();
		    	if ((uri != null) && (client != null)) {
		    		Log.d("NewBolg", "try to get Tencent access token");
		    		// Progress is shown before the thread starts, so the task can hide it when it
		    		// finishes.
		    		setProgress(true, getString(R.string.getting_token));
		    		new Thread(new TencentTokenTask(this, uri, client)).start();
		    	} else {
		    		Log.e("NewBolg", "<Tencent> uri or client is null");
		    	}
		    	break;
			default:
				DialogToastHelper.showMessageDialog(this, 
							getString(R.string.save_accesstoken_failed), null);
				break;
			}
        }
	}
	
	@Override
	public final void setProgress(boolean display, String message){
		if(display){
        	progressDialog = ProgressDialog.show(
        			this, "", message, true, true, new BolgCancelListener(this));
        }else{
        	if(progressDialog != null){
        		progressDialog.dismiss();
            	progressDialog = null;
        	}
        }
	}
	
	/**
	 * Returns false for a null path. Canonical forms resolve ".." and symlinks before comparing.
	 * Adding the separator stops a sibling path from matching: with a data dir of /data/data/app,
	 * /data/data/app2/x fails the check, while /data/data/app/f passes.
	 */
	private boolean isInDataDir(String path) throws IOException {
		if (path == null) {
			return false;
		}
		String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
	}
	
	/**
	 * Drops the reference without dismissing it; pd is ignored and the result is always null.
	 */
	public static ProgressDialog clearProgressDialog(NewBolg bolg, ProgressDialog pd) {
		bolg.progressDialog = null;
		return null;
	}
	
	public static void postMessage(NewBolg bolg, Object obj) {
		Message msg = bolg.handler.obtainMessage();
		msg.what = 1;
		msg.obj = obj;
		bolg.handler.sendMessage(msg);
	}
	
	public static boolean isImageAttached(NewBolg bolg) {
		return bolg.imageAttached;
	}
	
	public static String getAppId(NewBolg bolg) {
		return bolg.appId;
	}
	
	// Always clears the flag; the argument is ignored.
	public static boolean clearImageAttached(NewBolg bolg, boolean ia) {
		bolg.imageAttached = false;
		return false;
	}
	
	/**
	 * Reads the whole file through a 1024-byte buffer into memory; any exception is logged and
	 * gives null, so callers must check for null.
	 */
	public static byte[] readFileBytes(String path) {
		ByteArrayOutputStream ops = null;
		try {
			BufferedInputStream bis = new BufferedInputStream(
					new FileInputStream(path)); 
			ops = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[1024];
			int count =0;
			while((count = bis.read(buffer)) != -1){
				ops.write(buffer, 0, count);
			}
			bis.close();	
			return ops.toByteArray();
		} catch (Exception e) {
			Log.e("NewBolg", e.toString());
		}
		return null;
	}
	
	public static Uri getImageUri(NewBolg bolg) {
		return bolg.imageUri;
	}
	
	public static Handler getHandler(NewBolg bolg) {
		return bolg.handler;
	}
	
	/**
	 * A non-empty logo is sent as richtype "1" with the logo as richval. Otherwise richtype "2" is
	 * used with the server host. The result goes to PublishTopicCallback.
	 */
	public static void publishTopic(NewBolg bolg, String topic, String logo) {
		Bundle params = new Bundle();
		if (logo != null && logo.length() > 0) {
			params.putString("richtype", "1");
			params.putString("richval", logo);
		} else {
			params.putString("richtype", "2");
			params.putString("richval", CommonUtils.getServerHost(bolg.getApplicationContext()));
		}
		params.putString("con", topic);
		TencentOpenAPI.addTopic(bolg.accessToken, bolg.appId, bolg.openId, params, new PublishTopicCallback(bolg));
	}
	
	/**
	 * getHelper below returns the same inherited syncHelper field.
	 */
	public static SyncServiceHelper getSyncHelper(NewBolg bolg) {
		return bolg.syncHelper;
	}
	
	public static EditText getContentInput(NewBolg bolg) {
		return bolg.contentInput;
	}
	
	public static View getSendButton(NewBolg bolg) {
		return bolg.sendButton;
	}
	
	public static View getSinaButton(NewBolg bolg) {
		return bolg.sinaButton;
	}
	
	public static View getTencentButton(NewBolg bolg) {
		return bolg.tencentButton;
	}
	
	public static View getQzoneButton(NewBolg bolg) {
		return bolg.qzoneButton;
	}
	
	public static View getImagePanel(NewBolg bolg) {
		return bolg.imagePanel;
	}
	
	public static ImageView getImagePreview(NewBolg bolg) {
		return bolg.imagePreview;
	}
	
	public static SyncServiceHelper getHelper(NewBolg bolg) {
		return bolg.syncHelper;
	}
	
	/**
	 * Shows how many characters remain: 150 typed gives -10 in red, 140 gives 0 in black.
	 */
	public static void updateWordCount(NewBolg bolg) {
		int count = 140 - bolg.contentInput.getText().length();
		bolg.wordCountView.setText(String.valueOf(count));
		if (count < 0) {
			bolg.wordCountView.setTextColor(Color.RED);
		} else {
			bolg.wordCountView.setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * Counterpart to submitContent: re-enables the send button and hides the progress dialog.
	 */
	public static void onSendFinished(NewBolg bolg) {
        //恢复按钮
        bolg.sendButton.setEnabled(true);
        //关闭进度条对话框
        bolg.setProgress(false, null);
    }
	
	public static String getSendTargetName(NewBolg bolg) {
		// Any sendTarget other than 101, 102 or 103 yields "UnknownWeibo".
		String targetName = "UnknownWeibo";
        switch (bolg.sendTarget) {
    		case 101:
                targetName = "Sina_Weibo";
                break;
    		case 102:
                targetName = "Tencent_Weibo";
                break;
    		case 103:
                targetName = "Qzone_Weibo";
                break;
    	}
        return targetName;
	}
	
	public static void submitContent(NewBolg bolg) {
        String content = bolg.contentInput.getText().toString();
        // Length is checked before trimming, so 138 letters plus 3 trailing spaces (141) are
        // rejected even though they would fit once trimmed.
        if (content != null && content.length() > 140) {
            Toast.makeText(bolg.getApplicationContext(), R.string.sns_too_long, Toast.LENGTH_SHORT).show();
            return;
        }

        if(content != null && content.length() > 0){
        	content = content.trim();
        }
        
        // Text that is all whitespace trims to empty and is refused here.
        if(content == null || content.length() < 1){
        	Toast.makeText(bolg.getApplicationContext(), R.string.sns_empty, Toast.LENGTH_SHORT).show();
        	return;
        }
        
        //准备发送，按钮失效
        bolg.sendButton.setEnabled(false);
        bolg.setProgress(true, bolg.getString(R.string.sending));
        
		// Each known target gets its own thread, and the task receives the trimmed text.
		switch (bolg.sendTarget) {
		case 101: // Sina Weibo
			new Thread(new SinaPublishTask(bolg, content)).start();
			break;
		case 102: // Tencent Weibo
			new Thread(new TencentPublishTask(bolg, content)).start();
			break;
		case 103: // Qzone
			new Thread(new QzonePublishTask(bolg, content)).start();
			break;
		default:
			Log.e("NewBolg", "Error desteny.");
			break;
		}
    }
}
