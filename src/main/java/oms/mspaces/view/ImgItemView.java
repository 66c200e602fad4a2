/*
 * Shows the pictures of synced items full screen, one at a time, flipping between two
 * touch-zoomable image views held in a ViewFlipper. navigate either moves the picture index within
 * the bound item or rebinds to a neighbouring item through bindItem. loadCurrentPicture then reads
 * the cached picture from the content provider; when the picture is not there yet, it shows a
 * loading text, watches the picture URI and starts a sync task. Two task slots, current and next,
 * track downloads and are shifted or cancelled as the user moves between items. Drags pan the
 * image and a second release past an edge third navigates, while the options menu runs a timed
 * slideshow, saves the picture or opens settings that are reloaded on return.
 */
package oms.mspaces.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import oms.mobeecommon.CacheFile;
import oms.mobeecommon.CommonUtils;
import oms.mobeecommon.DataHelper;
import oms.mobeecommon.DeviceRuntime;
import oms.mobeecommon.DialogToastHelper;
import oms.mobeecommon.FileItem;
import oms.mobeecommon.FileTitleItem;
import oms.mobeecommon.ImgItemViewAutoPlayRunnable;
import oms.mobeecommon.ImgItemViewDataObserver;
import oms.mobeecommon.ImgItemViewGestureListener;
import oms.mobeecommon.ImgItemViewListObserver;
import oms.mobeecommon.ImgItemViewNextClickListener;
import oms.mobeecommon.ImgItemViewPicObserver;
import oms.mobeecommon.ImgItemViewResetTask;
import oms.mobeecommon.ImgItemViewScaleListener;
import oms.mobeecommon.ReaderConfig;
import oms.mobeecommon.SaveImageTask;
import oms.mspaces.R;

/**
 * Many members are public or have static accessors taking the activity, because the listener,
 * observer and task classes get only the activity reference.
 */
public class ImgItemView extends BaseItemView
{
  /**
   * Menu.FIRST is 1, so these ids are 2, 4 and 7; onOptionsItemSelected switches on them.
   */
  public static final int MENU_SLIDESHOW = Menu.FIRST + 1;
  public static final int MENU_SAVE = Menu.FIRST + 3;
  public static final int MENU_SETTINGS = Menu.FIRST + 6;
  private ViewFlipper viewFlipper;
  private ImageViewTouch2 primaryView;
  private ImageViewTouch2 secondaryView;
  private SharedPreferences prefs;
  /**
   * Indexed by the transition preference: index 0 holds null, so that choice flips with no
   * animation, and inAnims[i] pairs with outAnims[i].
   */
  private Animation inAnims[];
  private Animation outAnims[];
  private Animation leftInAnim;
  private Animation rightInAnim;
  private Animation upInAnim;
  private Animation downInAnim;
  private Animation leftOutAnim;
  private Animation rightOutAnim;
  private Animation upOutAnim;
  private Animation downOutAnim;
  /**
   * Both transition settings are -1 for a random index into inAnims, or else a fixed index; the
   * value 1 selects the direction-aware slide animations instead.
   */
  private int tapTransition;
  private int slideshowTransition;
  /**
   * Preference seconds times 1000, e.g. "2" gives 2000; used as the delay between slideshow steps.
   */
  private int slideshowIntervalMs;
  /**
   * True while moving backward; it is passed to syncItem and decides which picture counts as the
   * entry picture of an item in loadCurrentPicture.
   */
  private boolean reverseDirection;
  /**
   * Set by loadFromIntent so that the first picture appears without a flip; loadCurrentPicture
   * clears it after skipping one showNext.
   */
  private boolean skipFlip;
  public boolean wrapAround;
  /**
   * Blocks navigate until a picture is actually shown; only loadCurrentPicture's stream branch,
   * the edge-bounce branches of navigate and onDestroy clear it.
   */
  private boolean transitioning;
  private GestureDetector gestureDetector;
  private ScaleGestureDetector scaleDetector;
  public Vibrator vibrator;
  /**
   * Gates drag panning and edge navigation in dispatchTouchEvent; navigate clears it on every
   * move.
   */
  public boolean gestureReady;
  private Display display;
  public int screenWidth;
  /**
   * Once true, dispatchTouchEvent stops panning for the rest of the gesture; ACTION_DOWN resets
   * it.
   */
  private boolean scrolled = false;
  /**
   * Zero-based index of the picture within the bound item; -1 marks a jump back into a previous
   * item whose last picture is not known yet.
   */
  public int picIndex = 0;
  public String currentPicId;
  /**
   * Toggled on each successful move so the two image views alternate; getDisplayView resolves
   * which one is on screen.
   */
  private boolean showPrimary = true;
  public boolean isSingleItem;
  private Random random = new Random(System.currentTimeMillis());
  /**
   * Sync task ids for the bound item and the next item, -1 meaning no task is pending.
   */
  private int currentTaskId = -1;
  private int nextTaskId = -1;
  /**
   * Last touch position; ACTION_MOVE updates it, so each panBy gets only the delta since the
   * previous event.
   */
  private int downX = 0;
  private int downY = 0;
  /**
   * Edge navigation needs two releases: the first release past an edge arms its flag, the second
   * navigates, and navigate disarms all four.
   */
  public boolean firstEdgeArmed = false;
  public boolean lastEdgeArmed = false;
  public boolean topEdgeArmed = false;
  public boolean bottomEdgeArmed = false;
  private int fromType;
  private boolean slideshowRunning = false;
  /**
   * Number of pictures shown, loaded in onResume and written to the "newsPv" preferences in
   * onPause.
   */
  private int newsPicViews;
  private Bitmap placeholderBitmap = null;

  /**
   * Set to null in onDestroy; the slideshow code checks it before posting or removing callbacks.
   */
  public Handler handler = new Handler();
  /**
   * picObserver watches the missing picture being loaded, itemObserver the bound item and
   * countObserver the item's last picture file.
   */
  private ContentObserver picObserver = new ImgItemViewPicObserver(this, this.handler);
  private ContentObserver itemObserver = new ImgItemViewDataObserver(this, this.handler);
  private ContentObserver countObserver = new ImgItemViewListObserver(this, this.handler);
  /**
   * Posted again by loadCurrentPicture after each picture while the slideshow runs, so a step is
   * only scheduled once the previous picture has loaded.
   */
  private Runnable slideshowTask = new ImgItemViewAutoPlayRunnable(this);
  
  /**
   * Time of the last memory log, so the GC and memory log in loadCurrentPicture run at most once
   * per 20 seconds.
   */
  private long lastMemLogTime = 0L;
  
  /**
   * Keeps ASCII digits and letters plus any character above 127, stopping once 15 are kept; "ab-c
   * d!" gives "abcd". The view argument is not read.
   */
  public static String toAlphanumeric(ImgItemView view, String input)
  {
    StringBuffer output = new StringBuffer();
    char[] chars = input.toCharArray();
    for (int i = 0; i < chars.length; ++i)
    {
      char c = chars[i];
      if (((c >= '0') && (c <= '9')) || ((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')) || (c > 127))
      {
        output.append(c);
      }

      if (output.length() >= 15)
        break;
    }
    return output.toString();
  }

  /**
   * Makes item the bound item: the previous item gets its observer removed and is marked read, and
   * the neighbours, picture path and count are reset before new ones are found.
   */
  private void bindItem(FileItem item)
  {
    if ((item == null) || (item.componentId == null) || (item.componentId.length() <= 0) || (item.itemId == null) || (item.itemId.length() <= 0))
      return;
    System.gc();

    ContentResolver cr = getContentResolver();
    // Only a previously bound item has an observer to remove and a read mark to record.
    if (this.currentItem != null)
    {
      cr.unregisterContentObserver(this.itemObserver);
      DataHelper.markTxtRead(cr, this.componentId, this.itemId, true);
    }
    this.currentItem = item;
    this.componentId = this.currentItem.componentId;
    this.itemId = this.currentItem.itemId;
    this.nextItem = null;
    this.prevItem = null;
    this.picPath = "";
    this.itemCount = 0;

    // The second argument true also reports changes to URIs below the item URI.
    cr.registerContentObserver(DataHelper.getItemUri(this.componentId, this.itemId), true, this.itemObserver);

    // In single-item mode neighbours come from the component's title list: for [a, b, c] with item
    // b, prevItem becomes a and nextItem c, and ends of the list leave them null.
    if (this.isSingleItem)
    {
      // Up to two passes: if a cached titleList lacks the item, it is cleared so the second pass
      // reloads it from DataHelper.
      for (int i = 0; i < 2; ++i)
      {
        if (this.titleList == null)
        {
          this.titleList = DataHelper.getItems(cr, this.componentId);
        }
        if (this.titleList == null) {
          continue;
        }
        int size = this.titleList.size();
        int j = 0;
        for (; j < size; ++j)
        {
          FileTitleItem item2 = (FileTitleItem)this.titleList.get(j);
          if (!this.itemId.equals(item2.itemId))
            continue;
          if (j > 0)
          {
            this.prevItem = DataHelper.getFileInfo(cr, this.componentId, ((FileTitleItem)this.titleList.get(j - 1)).itemId);
          }
          if (j < size - 1)
            this.nextItem = DataHelper.getFileInfo(cr, this.componentId, ((FileTitleItem)this.titleList.get(j + 1)).itemId);
          break;
        }
        if (j >= size)
        {
          this.titleList = null;
        }
        else {
          break;
        }
      }
      // Marks the newly bound item read as soon as it is shown, in single-item mode only.
      DataHelper.markTxtRead(cr, this.componentId, this.itemId, true);
    }

    updateItemCount();
    // An item with no known pictures gets a sync task, unless the current slot already holds one,
    // for example one promoted from the next slot.
    if ((this.currentItem.imageNum <= 0) && (this.currentTaskId == -1))
    {
      int taskid = this.syncHelper.syncItem(this.currentItem.url, this.componentId, this.itemId, false, true, this.reverseDirection);
      if (taskid < 0)
      {
        Log.e("ImgItemView", "Failed to add sync item tsk");
      }
      else
        this.currentTaskId = taskid;
    }
  }

  /**
   * Static entry point to loadCurrentPicture for classes that hold only the activity.
   */
  public static void showPicture(ImgItemView view)
  {
    view.loadCurrentPicture();
  }

  /**
   * Cancels the pending step, optionally tells the user, and clears the keep-screen-on flag set
   * when the slideshow started.
   */
  private void stopSlideshow(boolean showMessage)
  {
    if (this.handler != null)
    {
      this.handler.removeCallbacks(this.slideshowTask);
      this.slideshowRunning = false;
      if (showMessage)
        this.dialogHelper.showText(R.string.slideshow_stopped, 0);

      getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  /**
   * Sets the view's scrolled flag to true and returns true whatever is passed, so panning stops
   * until the next ACTION_DOWN.
   */
  public static boolean setScrolled(ImgItemView view, boolean scrolled)
  {
    view.scrolled = true;
    return true;
  }

  /**
   * Returns the text from the last dot, dot included, e.g. "a/b.png" gives ".png"; with no dot, or
   * a dot only at index 0, it returns ".jpg".
   */
  public static String getExtension(ImgItemView view, String path)
  {
    int index = path.lastIndexOf(".");
    return index > 0 ? path.substring(index) : ".jpg";
  }

  /**
   * Returns the view currently on screen; the primary argument is not used.
   */
  public static ImageViewTouch2 getCurrentView(ImgItemView view, boolean primary)
  {
    return view.getDisplayView(true);
  }

  /**
   * Picks the flipper animations for a move in direction dir (0 left, 1 right, 2 down, 3 up); the
   * slideshow and tap settings are chosen by slideshowRunning.
   */
  private void applyTransition(int dir) {
    int i = -1;
    if (this.slideshowRunning)
    {
      if (this.slideshowTransition == -1)
        i = this.random.nextInt(this.inAnims.length);
      else
        i = this.slideshowTransition;
    }
    else if (this.tapTransition == -1)
      i = this.random.nextInt(this.inAnims.length);
    else {
      i = this.tapTransition;
    }
    // Index 1, or wrap-around mode, uses the directional slides; any other index uses the fixed
    // pair at that index, whatever the direction.
    if ((i == 1) || (this.wrapAround))
      switch (dir) {
      case 0:
        this.viewFlipper.setInAnimation(this.leftInAnim);
        this.viewFlipper.setOutAnimation(this.leftOutAnim);
        break;
      case 1:
        this.viewFlipper.setInAnimation(this.rightInAnim);
        this.viewFlipper.setOutAnimation(this.rightOutAnim);
        break;
      case 2:
        this.viewFlipper.setInAnimation(this.downInAnim);
        this.viewFlipper.setOutAnimation(this.downOutAnim);
        break;
      case 3:
        this.viewFlipper.setInAnimation(this.upInAnim);
        this.viewFlipper.setOutAnimation(this.upOutAnim);
        break;
      }  
    else {
      this.viewFlipper.setInAnimation(this.inAnims[i]);
      this.viewFlipper.setOutAnimation(this.outAnims[i]);
    }
  }

  /**
   * Static entry point to updateItemCount for the observer classes.
   */
  public static void refreshItemCount(ImgItemView view)
  {
    view.updateItemCount();
  }

  // Queues a download of the next item's pictures if none is pending yet.
  public static void syncNextItem(ImgItemView view)
  {
    // Passes false for the reverse flag; a failed request leaves nextTaskId at -1, so a later call
    // tries again.
    if ((view.nextItem != null) && (view.nextTaskId == -1) && (view.nextItem.imageNum <= 0))
    {
      String compId = view.nextItem.componentId;
      String nextItemId = view.nextItem.itemId;
      int taskid = view.syncHelper.syncItem(view.nextItem.url, compId, nextItemId, false, true, false);
      if (taskid < 0)
      {
        Log.e("ImgItemView", "Failed to add sync file tsk");
      }
      else
        view.nextTaskId = taskid;
    }
  }

  public static boolean isSlideshowRunning(ImgItemView view)
  {
    return view.slideshowRunning;
  }

  public static ScaleGestureDetector getScaleDetector(ImgItemView view)
  {
    return view.scaleDetector;
  }

  /**
   * XOR picks the view: with primary true it returns primaryView when showPrimary is true and
   * secondaryView otherwise, and with primary false it returns the other, off-screen view.
   */
  private ImageViewTouch2 getDisplayView(boolean primary) {
    return (this.showPrimary ^ primary) ? this.secondaryView : this.primaryView;
  }

  public static boolean isScrolled(ImgItemView view)
  {
    return view.scrolled;
  }

  /**
   * Uses imageNum, falls back to the size of picList, and otherwise uses 0.
   */
  private void updateItemCount() {
    int count = this.currentItem.imageNum;
    if (count <= 0)
      count = (this.currentItem.picList != null) ? this.currentItem.picList.size() : 0;
    this.itemCount = count;
    if ((!this.isSingleItem) || (this.itemCount <= 0)) {
      return;
    }
    // Only in single-item mode with pictures known, countObserver is moved to one picture file:
    // file 1 when picIndex is -1, otherwise the last file, e.g. itemCount 5 watches file number 5.
    count = this.picIndex == -1 ? 1 : this.itemCount;
    String fileName = CacheFile.buildCacheFileName(this.itemId, count, "jpg");

    ContentResolver cr = getContentResolver();
    // Unregistering first keeps at most one registration of countObserver.
    cr.unregisterContentObserver(this.countObserver);
    cr.registerContentObserver(DataHelper.getPicUri(this.componentId, this.itemId, fileName), true, this.countObserver);
  }

  /**
   * Used when moving forward: the next item's task becomes the current one and the task of the
   * item being left is cancelled.
   */
  private void promoteNextTask()
  {
    if (this.currentTaskId != -1)
      this.syncHelper.cancelTask(this.currentTaskId);
    this.currentTaskId = this.nextTaskId;
    this.nextTaskId = -1;
  }

  /**
   * Used when moving back: the item being left becomes the next item, so its task moves to the
   * next slot and the old next task is cancelled.
   */
  private void promotePrevTask()
  {
    if (this.nextTaskId != -1)
      this.syncHelper.cancelTask(this.nextTaskId);
    this.nextTaskId = this.currentTaskId;
    this.currentTaskId = -1;
  }

  /**
   * Cancels both slots but leaves the ids as they are.
   */
  private void cancelSyncTasks()
  {
    if (this.currentTaskId != -1)
      this.syncHelper.cancelTask(this.currentTaskId);
    if (this.nextTaskId != -1)
      this.syncHelper.cancelTask(this.nextTaskId);
  }
  /**
   * Shows the picture at picIndex in the on-screen view, or shows a loading state and starts the
   * download when the cache has no stream for it.
   */
  private void loadCurrentPicture() {
    if (this.currentItem == null)
      return;
    Bitmap bitmap = null;
    ImageView imageView = getDisplayView(true);
    // The jump back into a previous item only shows loading here; no file name is built and no
    // picture is read.
    if (this.picIndex == -1)
    {
      Log.i("ImgItemView", "show the last pic of previous item");
      this.dialogHelper.showText(R.string.pic_toast_loading, -1);
      imageView.setVisibility(View.GONE);
    } else {
      ContentResolver cr = getContentResolver();
      // Dropped before each attempt so the observer only ever watches the picture currently
      // wanted.
      cr.unregisterContentObserver(this.picObserver);
      // Cache file numbers are 1-based, so picIndex 0 reads file number 1.
      this.currentPicId = CacheFile.buildCacheFileName(this.itemId, this.picIndex + 1, "jpg");
      InputStream is = DataHelper.getPicStream(cr, this.componentId, this.itemId, this.currentPicId);

      if (is != null)
      {
        this.transitioning = false;
        if (this.dialogHelper.isShowing()) {
          this.dialogHelper.hide();
        }
        // At most once per 20 seconds it forces a GC and logs free, total and max heap.
        long ts = Calendar.getInstance().getTimeInMillis();
        if (ts - this.lastMemLogTime > 20000L)
        {
          System.gc();
          Runtime rt = Runtime.getRuntime();
          Log.d("ImgItemView", "-*- " + rt.freeMemory() + "/" + rt.totalMemory() + "; " + rt.maxMemory() + " -*-");
          this.lastMemLogTime = ts;
        }
        try
        {
          // Throwable also catches OutOfMemoryError from large pictures; on failure bitmap stays
          // null, the old image is kept and an error message is shown.
          bitmap = BitmapFactory.decodeStream(is);
        } catch (Throwable e) {
          Log.e("ImgItemView", "error", e);
          this.dialogHelper.showMessage(getResources().getString(R.string.dlg_readable_err), 0);
        }
        try
        {
          is.close();
        } catch (IOException e1) {
          e1.printStackTrace();
        }

        imageView.setOnCreateContextMenuListener(this);
        imageView.setLongClickable(true);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (bitmap != null)
          imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        // True for the entry picture of an item in the travel direction: index 0 going forward, or
        // the last index going back, so the title is shown on entering an item.
        boolean lastImage = ((this.picIndex == 0) && (!this.reverseDirection)) || ((this.picIndex == this.itemCount - 1) && (this.reverseDirection));
        if ((this.isSingleItem) && (lastImage))
        {
          // Titles longer than 20 characters get the long toast duration.
          int duration = this.currentItem.title.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
          this.dialogHelper.showMessage(this.currentItem.title, duration);
        }

        // The views were already swapped through showPrimary, so showNext brings the freshly
        // filled view on screen.
        if (!this.skipFlip)
          this.viewFlipper.showNext();
        else {
          this.skipFlip = false;
        }

        // Schedules the next slideshow step only after this picture is shown.
        if ((this.slideshowRunning) && (this.handler != null))
        {
          this.handler.postDelayed(this.slideshowTask, this.slideshowIntervalMs);
        }
      } else {
        Log.i("ImgItemView", "is is null,toast loading");
        this.dialogHelper.showText(R.string.pic_toast_loading, -1);
        imageView.setVisibility(View.GONE);

        // Watches only this picture URI, without descendants; transitioning stays true, so
        // navigate ignores input until a later call finds the stream.
        cr.registerContentObserver(DataHelper.getPicUri(this.componentId, this.itemId, this.currentPicId), false, this.picObserver);

        Log.d("ImgItemView", "current item task id: " + this.currentTaskId);
        // Starts a download of the whole item unless a task for it is already pending.
        if (this.currentTaskId == -1)
        {
          int taskid = this.syncHelper.syncItem(this.currentItem.url, this.componentId, this.itemId, false, true, this.reverseDirection);
          if (taskid < 0)
          {
            Log.e("ImgItemView", "Failed to add sync file tsk");
          }
          else
            this.currentTaskId = taskid; 
        }
      }
    }
  }

  /**
   * Closing the dialog cancels any pending downloads for the current and next items.
   */
  @Override
  public final void onDialogClosed() {
    cancelSyncTasks();
  }

  @Override
  protected final void putCurrentPicExtra(Intent intent)
  {
    intent.putExtra("cur_pic_id", this.currentPicId);
  }

  /**
   * Frees the matching slot so a later call may start a new task; the default -1111 matches
   * neither slot, since slots hold -1 or a task id.
   */
  @Override
  public final void onTaskResult(Bundle bundle)
  {
    int taskid = bundle.getInt("taskid", -1111);
    Log.i("ImgItemView", "callback: " + bundle);
    if (taskid == this.currentTaskId)
    {
      this.currentTaskId = -1;
    }
    else if (taskid == this.nextTaskId)
      this.nextTaskId = -1;
  }

  @Override
  protected final void loadFromIntent()
  {
    // The first picture is placed without a flip, and restored is reset before
    // super.loadFromIntent runs.
    this.skipFlip = true;
    this.restored = false;
    // Extras are read only when the ids are not already set, as they are after
    // onRestoreInstanceState.
    if ((this.componentId == null) || (this.componentId.length() <= 0) || (this.itemId == null) || (this.itemId.length() <= 0))
    {
      Intent intent = getIntent();
      if (intent != null)
      {
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
          this.componentId = bundle.getString("compid");
          this.itemId = bundle.getString("itemid");
          this.picIndex = bundle.getInt("cur_pic_idx");
          boolean isImgComp = bundle.getBoolean("is_imgcomp");
          // is_imgcomp false means single-item mode, where neighbours come from the component's
          // title list.
          this.isSingleItem = (!isImgComp);
          // Adopts the download task started by the caller as the current task.
          this.currentTaskId = bundle.getInt("load_img_task_id");
          this.fromType = bundle.getInt("fromtype", 0);
        }
      }
    }
    if ((this.componentId != null) && (this.componentId.length() > 0) && (this.itemId != null) && (this.itemId.length() > 0))
    {
      FileItem item = DataHelper.getFileInfo(getContentResolver(), this.componentId, this.itemId);
      bindItem(item);
      loadCurrentPicture();
    }
    // Called after the item is bound and its picture requested.
    super.loadFromIntent();
  }

  /**
   * Reports the item id back with RESULT_OK only when the user ended on a different item than the
   * one opened; the intent must carry an "itemid" extra.
   */
  public final void finishWithResult()
  {
    Intent intent = getIntent();
    String curItemId = intent.getExtras().getString("itemid");
    if (!curItemId.equals(this.itemId))
    {
      intent.putExtra("itemid", this.itemId);
      setResult(RESULT_OK, intent);
    }
    finish();
  }

  /**
   * Request 1 saves the current picture to a chosen file; request 2 returns from the settings
   * screen and reloads its preferences.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    switch (requestCode)
    {
    // Copies the cached picture bytes into the file named by the returned URI's scheme-specific
    // part; nothing is saved while picIndex is -1.
    case 1:
      if ((this.picIndex != -1) && (data != null) && (data.getData() != null))
      {
        try {
          ContentResolver cr = getContentResolver();

          InputStream in = DataHelper.getPicStream(cr, this.componentId, this.itemId, this.currentPicId);

          String filename = data.getData().getSchemeSpecificPart();

          FileOutputStream out = new FileOutputStream(new File(filename));
          out.write(CommonUtils.readAllBytes(in));
          out.flush();
          out.close();
          in.close();
          Toast.makeText(this, getString(R.string.toast_saved_image), Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
          Log.e("ImgItemView", "Exception ", e);
          DialogToastHelper.showMessageDialog(this, getString(R.string.access_sdcard_error) + " " + e.getClass().getName() + "," + e.getMessage(), null);
        }

      }

      break;
    // Each setting that fails to parse falls back to its default: transitions 1, interval 2000 ms.
    case 2:
      try {
        this.tapTransition = Integer.parseInt(this.prefs.getString("pref_tap_transition", "1"));
      } catch (Exception e) {
        Log.e("ImgItemView", "couldn't parse preference: " + e.toString());
        this.tapTransition = 1;
      }
      try
      {
        this.slideshowTransition = Integer.parseInt(this.prefs.getString("pref_slideshow_transition", "1"));
      } catch (Exception e) {
        Log.e("ImgItemView", "couldn't parse preference: " + e.toString());
        this.slideshowTransition = 1;
      }
      try
      {
        // Seconds from the preference, e.g. "5" gives 5000 ms.
        this.slideshowIntervalMs = (Integer.parseInt(this.prefs.getString("pref_slideshow_interval_key", "2")) * 1000);
      }
      catch (Exception e) {
        Log.e("ImgItemView", "couldn't parse preference: " + e.toString());
        this.slideshowIntervalMs = 2000; } default:
      break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Sets up the views, gesture detectors, animations and settings; the item itself is bound later
   * in loadFromIntent.
   */
  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    // The title bar has to be removed before setContentView, and the fullscreen flag hides the
    // status bar.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.image_item_view);

    this.placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);

    this.viewFlipper = ((ViewFlipper) findViewById(R.id.image_switcher));
    this.primaryView = ((ImageViewTouch2) findViewById(R.id.image_one));
    this.secondaryView = ((ImageViewTouch2) findViewById(R.id.image_two));

    // Only on SDK level 2 do both image views get the same click listener.
    int apiLevel = DeviceRuntime.getInstance().sdkVersion;
    if (apiLevel == 2)
    {
      ImgItemViewNextClickListener listener = new ImgItemViewNextClickListener(this);
      this.primaryView.setOnClickListener(listener);
      this.secondaryView.setOnClickListener(listener);
    }

    WindowManager wm = (WindowManager)getSystemService("window");
    this.display = wm.getDefaultDisplay();
    this.screenWidth = this.display.getWidth();
    this.vibrator = ((Vibrator)getApplication().getSystemService("vibrator"));
    this.gestureDetector = new GestureDetector(new ImgItemViewGestureListener(this));
    this.scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ImgItemViewScaleListener(this));

    // Order matters: entry i of inAnims pairs with entry i of outAnims, and the transition
    // settings index both.
    this.inAnims = new Animation[] { null, AnimationUtils.loadAnimation(this, R.anim.sf_wrapslide_lefttoleft), AnimationUtils.loadAnimation(this, R.anim.sf_zoomin), AnimationUtils.loadAnimation(this, R.anim.sf_clockfromleft), AnimationUtils.loadAnimation(this, R.anim.sf_clockfromright) };

    this.outAnims = new Animation[] { null, AnimationUtils.loadAnimation(this, R.anim.sf_wrapslide_lefttoright), AnimationUtils.loadAnimation(this, R.anim.sf_zoomout), AnimationUtils.loadAnimation(this, R.anim.sf_clocktoright), AnimationUtils.loadAnimation(this, R.anim.sf_clocktoleft) };

    this.leftInAnim = AnimationUtils.loadAnimation(this, R.anim.sf_wrapslide_lefttoleft);
    this.leftOutAnim = AnimationUtils.loadAnimation(this, R.anim.sf_wrapslide_lefttoright);
    this.rightInAnim = AnimationUtils.loadAnimation(this, R.anim.sf_wrapslide_righttoright);
    this.rightOutAnim = AnimationUtils.loadAnimation(this, R.anim.sf_wrapslide_righttoleft);
    this.upInAnim = AnimationUtils.loadAnimation(this, R.anim.sf_wrapslide_uptobottom);

    this.upOutAnim = AnimationUtils.loadAnimation(this, R.anim.sf_wrapslide_uptotop);
    this.downInAnim = AnimationUtils.loadAnimation(this, R.anim.sf_wrapslide_downtotop);
    this.downOutAnim = AnimationUtils.loadAnimation(this, R.anim.sf_wrapslide_downtobottom);

    // Same parsing and fallbacks as the settings result in onActivityResult.
    this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
    try {
      this.tapTransition = Integer.parseInt(this.prefs.getString("pref_tap_transition", "1"));
    } catch (Exception e) {
      Log.e("ImgItemView", "couldn't parse preference: " + e.toString());
      this.tapTransition = 1;
    }
    try
    {
      this.slideshowTransition = Integer.parseInt(this.prefs.getString("pref_slideshow_transition", "1"));
    } catch (Exception e) {
      Log.e("ImgItemView", "couldn't parse preference: " + e.toString());
      this.slideshowTransition = 1;
    }
    try
    {
      this.slideshowIntervalMs = (Integer.parseInt(this.prefs.getString("pref_slideshow_interval_key", "2")) * 1000);
    }
    catch (Exception e) {
      Log.e("ImgItemView", "couldn't parse preference: " + e.toString());
      this.slideshowIntervalMs = 2000;
    }
    // The first-run tip is shown once and the flag is persisted so it does not appear again.
    ReaderConfig cfg = ReaderConfig.getInstance(this);
    if (!cfg.tipShown)
    {
      DialogToastHelper.showUntitledDialog(this, getString(R.string.first_run_tip), null);
      cfg.tipShown = true;
      cfg.saveSettings();
    }

    this.created = true;
  }

  /**
   * Stops timers, observers and downloads before super.onDestroy, marks the current item read and
   * frees the placeholder bitmap.
   */
  @Override
  protected void onDestroy() {
    if (this.slideshowRunning)
      stopSlideshow(false);
    this.transitioning = false;
    // All three observers are unregistered, including any that may not be registered at this
    // point.
    getContentResolver().unregisterContentObserver(this.picObserver);
    getContentResolver().unregisterContentObserver(this.countObserver);
    getContentResolver().unregisterContentObserver(this.itemObserver);
    cancelSyncTasks();
    ContentResolver cr = getContentResolver();
    if (this.currentItem != null)
    {
      DataHelper.markTxtRead(cr, this.componentId, this.itemId, true);
    }
    
    if ((this.placeholderBitmap != null) && (!this.placeholderBitmap.isRecycled()))
    {
      this.placeholderBitmap.recycle();
    }
    this.vibrator.cancel();

    // Later handler checks then skip posting slideshow steps.
    this.handler = null;
    super.onDestroy();
  }
  /**
   * A paused activity never keeps the slideshow running; the picture view count is written
   * synchronously with commit.
   */
  @Override
  protected void onPause() {
    super.onPause();
    if (this.slideshowRunning)
      stopSlideshow(false);
    SharedPreferences sp = getSharedPreferences("newsPv", Context.MODE_PRIVATE);
    SharedPreferences.Editor es = sp.edit();
    es.putInt("news_pic_pv", this.newsPicViews);
    es.commit();
  }

  @Override
  protected void onResume() {
    super.onResume();
    SharedPreferences sp = getSharedPreferences("newsPv", Context.MODE_PRIVATE);
    this.newsPicViews = sp.getInt("news_pic_pv", 0);
  }

  /**
   * Only the component and item ids are saved, and only when an item is bound.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if ((outState == null) || (this.currentItem == null))
      return;
    outState.putString("compid", this.componentId);
    outState.putString("itemid", this.itemId);
  }

  /**
   * restored is set after the ids are set, so loadFromIntent then skips the intent extras.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState == null)
      return;
    this.componentId = savedInstanceState.getString("compid");
    this.itemId = savedInstanceState.getString("itemid");
    this.restored = true;
  }

  /**
   * Opening the menu stops a running slideshow with a message; the menu is rebuilt on each opening
   * and its items appear only while an item is bound.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    if (this.slideshowRunning)
      stopSlideshow(true);
    menu.clear();
    boolean ret = super.onPrepareOptionsMenu(menu);
    if (this.currentItem != null)
    {
      menu.add(0, MENU_SLIDESHOW, 2, R.string.menu_slideshow).setIcon(R.drawable.ic_menu_slideshow);

      menu.add(0, MENU_SAVE, 4, R.string.menu_save_image).setIcon(R.drawable.ic_menu_picsave);

      menu.add(0, MENU_SETTINGS, 7, R.string.menu_settings).setIcon(R.drawable.ic_menu_config);
    }

    return ret;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item != null)
    {
      switch (item.getItemId()) {
      case MENU_SLIDESHOW:
        if (this.handler != null)
        {
          this.slideshowRunning = true;
          // The first step runs as ImgItemViewResetTask after one interval; later steps are posted
          // by loadCurrentPicture.
          this.handler.postDelayed(new ImgItemViewResetTask(this), this.slideshowIntervalMs);
          this.dialogHelper.showText(R.string.slideshow_started_msg, 0);

          getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        break;
      case MENU_SAVE:
        // Nothing is saved while picIndex is -1, because no picture of the item is on screen yet.
        if (-1 == this.picIndex)
          break;
        new Thread(new SaveImageTask(this)).start();

        break;
      case MENU_SETTINGS:
        Intent showSettings = new Intent();
        showSettings.setClass(this, ImgViewSettings.class);
        // Request code 2 makes onActivityResult reload the settings.
        startActivityForResult(showSettings, 2);
      }

    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Moves in direction dir: 0 previous picture, 1 next picture, 2 previous item, 3 next item; any
   * other value is a slideshow step and acts only while the slideshow runs.
   */
  public final void navigate(int dir) {
    if (this.transitioning)
      return;
    // Every move disarms the edge flags and stops panning until gestureReady is set again.
    this.gestureReady = false;
    this.firstEdgeArmed = false;
    this.lastEdgeArmed = false;
    this.topEdgeArmed = false;
    this.bottomEdgeArmed = false;
    this.transitioning = true;
    this.reverseDirection = false;
    switch (dir) {
    case 0:
      applyTransition(1);
      this.reverseDirection = true;
      // Within the item, e.g. picIndex 3 becomes 2 and file number 3 is loaded into the other
      // view.
      if (this.picIndex > 0)
      {
        this.picIndex -= 1;
        this.showPrimary = (!this.showPrimary);
        loadCurrentPicture();
        this.newsPicViews += 1;
      } else if (this.prevItem == null) {
        this.transitioning = false;
        if (!this.wrapAround)
        {
          this.dialogHelper.showText(R.string.dlg_first_pic, 0);
        } else {
          getDisplayView(false).setImageBitmap(null);
          this.viewFlipper.showNext();
          applyTransition(0);
          this.viewFlipper.showNext();
        }
      } else {
        promotePrevTask();
        // picIndex -1 means the previous item's last picture; its loading state is shown until the
        // picture is available.
        this.picIndex = -1;
        bindItem(this.prevItem);
        this.showPrimary = (!this.showPrimary);
        loadCurrentPicture();
        this.newsPicViews += 1;
      }
      break;
    case 1:
      applyTransition(0);
      if (this.picIndex < this.itemCount - 1)
      {
        this.picIndex += 1;
        this.showPrimary = (!this.showPrimary);
        loadCurrentPicture();
        this.newsPicViews += 1;
      } else if (this.nextItem == null) {
        // Past the last picture with no next item, a multi-item view closes the activity instead
        // of showing a message.
        if (!this.isSingleItem)
        {
          finish();
          break;
        }
        this.transitioning = false;
        if (!this.wrapAround)
        {
          this.dialogHelper.showText(R.string.dlg_last_pic, 0);
        } else {
          getDisplayView(false).setImageBitmap(null);
          this.viewFlipper.showNext();
          applyTransition(1);
          this.viewFlipper.showNext();
        }
      } else {
        promoteNextTask();
        this.picIndex = 0;
        bindItem(this.nextItem);
        this.showPrimary = (!this.showPrimary);
        loadCurrentPicture();
        this.newsPicViews += 1;
      }
      break;
    // Next item: with no next item the emptied view flips out and back whatever wrapAround is;
    // otherwise it binds the next item at its first picture.
    case 3:
      applyTransition(2);
      if (this.nextItem == null) {
        this.transitioning = false;
        getDisplayView(false).setImageBitmap(null);
        this.viewFlipper.showNext();
        applyTransition(3);
        this.viewFlipper.showNext();
      }
      else {
        promoteNextTask();
        this.picIndex = 0;
        bindItem(this.nextItem);
        this.showPrimary = (!this.showPrimary);
        loadCurrentPicture();
        this.newsPicViews += 1;
      }
      break;
    // Previous item: it binds the previous item at picture 0, unlike direction 0, which enters at
    // the last picture.
    case 2:
      applyTransition(3);
      if (this.prevItem == null) {
        this.transitioning = false;
        getDisplayView(false).setImageBitmap(null);
        this.viewFlipper.showNext();
        applyTransition(2);
        this.viewFlipper.showNext();
      }
      else {
        promotePrevTask();
        this.picIndex = 0;
        bindItem(this.prevItem);
        this.showPrimary = (!this.showPrimary);
        loadCurrentPicture();
        this.newsPicViews += 1;
      }
      break;
    // A slideshow step clears wrapAround first, so applyTransition honours the slideshow setting.
    default:
      if (!this.slideshowRunning) {
        break;
      }
      this.wrapAround = false;
      applyTransition(0);
      if (this.picIndex < this.itemCount - 1) {
        this.picIndex += 1;
        this.showPrimary = (!this.showPrimary);
        loadCurrentPicture();
        this.newsPicViews += 1;
      } else if (this.nextItem == null) {
        // At the end of the last item the slideshow stops and shows a message.
        stopSlideshow(true);
      }
      else {
        promoteNextTask();
        this.picIndex = 0;
        bindItem(this.nextItem);
        this.showPrimary = (!this.showPrimary);
        loadCurrentPicture();
        this.newsPicViews += 1;
      }
      break;
    }
  }

  /**
   * Back stops a running slideshow or returns the current item id; the left and right D-pad keys
   * step pictures.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    switch (keyCode)
    {
    case KeyEvent.KEYCODE_BACK:
      if (this.slideshowRunning)
        stopSlideshow(true);
      else {
        finishWithResult();
      }
      return true;
    case KeyEvent.KEYCODE_DPAD_LEFT:
      navigate(0);
      return true;
    case KeyEvent.KEYCODE_DPAD_RIGHT:
      navigate(1);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Handles panning and edge navigation itself, then feeds the event to the gesture detector and,
   * if that did not consume it, to the scale detector and the normal dispatch.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    // Any touch during a slideshow only stops it and is consumed.
    if (this.slideshowRunning) {
      stopSlideshow(true);
      return true;
    }

    ImageViewTouch2 view = getDisplayView(true);
    Bitmap bitmap = view.bitmap;
    int x;
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      // A new gesture resets scrolled and remembers the starting point for the move deltas.
      this.scrolled = false;
      this.downX = (int)event.getX();
      this.downY = (int)event.getY();
      break;
    case MotionEvent.ACTION_UP:
      // On release, the remaining delta is panned and then the bitmap's corners are mapped through
      // the display matrix into view coordinates.
      if ((!this.scrolled) && (this.gestureReady))
      {
        x = (int)(event.getX() - this.downX);
        int y = (int)(event.getY() - this.downY);
        view.panBy(x, y);

        float[] topLeft = { 0.0F, 0.0F };
        float[] btmRight = { bitmap.getWidth(), bitmap.getHeight() };
        view.displayMatrix.mapPoints(topLeft);
        view.displayMatrix.mapPoints(btmRight);

        int h = view.getHeight();
        int w = view.getWidth();

        // Edges are checked in order and only the first match acts: with w = 480, a left edge at x
        // >= 160 means previous picture and a right edge at x <= 320 means next picture; the same
        // thirds of h give previous item and next item.
        if (topLeft[0] >= w / 3)
        {
          if (this.firstEdgeArmed)
          {
            navigate(0);
            break;
          }

          this.firstEdgeArmed = true;
        }
        else if (btmRight[0] <= w * 2 / 3)
        {
          if (this.lastEdgeArmed)
          {
            navigate(1);
            break;
          }

          this.lastEdgeArmed = true;
        }
        else if (topLeft[1] >= h / 3)
        {
          if (this.topEdgeArmed)
          {
            navigate(2);
            break;
          }

          this.topEdgeArmed = true;
        }
        else if (btmRight[1] <= h * 2 / 3)
        {
          if (this.bottomEdgeArmed)
          {
            navigate(3);
            break;
          }

          this.bottomEdgeArmed = true;
        }

        // Skipped when a navigation happened, because break leaves the switch before this call.
        view.finishPan(x, y);
      }

      break;
    case MotionEvent.ACTION_MOVE:
      // Pans by the delta since the last event, then moves the reference point.
      if ((!this.scrolled) && (this.gestureReady))
      {
        x = (int)(event.getX() - this.downX);
        int y = (int)(event.getY() - this.downY);
        this.downX = (int)event.getX();
        this.downY = (int)event.getY();
        view.panBy(x, y);
      }

      break;
    }

    // A consumed gesture returns at once, so neither the scale detector nor the normal dispatch
    // sees the event.
    boolean gdResult = this.gestureDetector.onTouchEvent(event);
    if (gdResult) {
      return true;
    }
    this.scaleDetector.onTouchEvent(event);
    return super.dispatchTouchEvent(event);
  }
}
