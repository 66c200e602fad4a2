/*
 * Displays a text item page by page in a three-slot sliding workspace, keeping the shown slot
 * loaded and preloading one neighbour on each side. The pages array is a ring: curIndex is the
 * shown slot, (i+1)%3 holds what follows slot i, (i+2)%3 holds what precedes it, and loadIndex
 * marks the slot being filled. loadItem finds an item's neighbouring items in the title list and
 * then hands off to loadPage. loadPage reads page text and the picture from the content provider,
 * or queues a sync task and resumes from onTaskResult when that task ends. Each finished load
 * posts MSG_FILE_READY, and onHandlerMessage uses it to chain the prefetch of the next slot and
 * then the previous one.
 */
package oms.mspaces.view;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import oms.mobeecommon.AssetConfig;
import oms.mobeecommon.CacheFile;
import oms.mobeecommon.CommonUtils;
import oms.mobeecommon.DataHelper;
import oms.mobeecommon.DialogToastHelper;
import oms.mobeecommon.EditClickListener;
import oms.mobeecommon.FeatureClickListener;
import oms.mobeecommon.FileItem;
import oms.mobeecommon.FileTitleItem;
import oms.mobeecommon.GuideClickListener;
import oms.mobeecommon.ItemViewActionClickListener;
import oms.mobeecommon.ItemViewClickListener;
import oms.mobeecommon.ItemViewHandler;
import oms.mobeecommon.ItemViewNavigator;
import oms.mobeecommon.ItemViewQuantityClickListener;
import oms.mobeecommon.ItemViewUrlClickListener;
import oms.mobeecommon.ReaderConfig;
import oms.mobeecommon.PageNavClickListener;
import oms.mobeecommon.RemovedDialogListener;
import oms.mobeecommon.RightIconClickListener;
import oms.mobeecommon.ScrollClickListener;
import oms.mobeecommon.TextSizeChoiceListener;
import oms.mspaces.R;

public class ItemView extends BaseItemView {
	/**
	 * Sent with a 3000 ms delay by scheduleHideDelayed; when it is handled, the top and bottom
	 * bars are hidden with animation.
	 */
	private static final int MSG_HIDE_BARS = 11;
	/**
	 * Posted whenever a slot finishes loading or is found already loaded; it drives the prefetch
	 * chain in onHandlerMessage.
	 */
	private static final int MSG_FILE_READY = 12;
	/**
	 * Serves as both the id and the order of the text-size menu entry added in
	 * onPrepareOptionsMenu.
	 */
	private static final int MENU_SET_TEXT_SIZE = 6;
	public SlidingWorkspace workspace;
	private boolean barsShown = false;
	/**
	 * Counts successful item or page moves. It is stored in the "newsPv" preferences as
	 * news_txt_pv, read back in onResume and written in onPause.
	 */
	public int textViewCount;
	/**
	 * The shown slot, always 0..2. The next/prev methods move it with modulo 3.
	 */
	public int curIndex = 0;
	/**
	 * The slot the current load targets. startLoad and loadPage act on it, and each show* method
	 * first sets it to the neighbour of the slot it is given.
	 */
	private int loadIndex = 0;
	private View bottomBar = null;
	private View topBar = null;
	private ImageView featureButton;
	private ImageView nextItemButton;
	private ImageView prevItemButton;
	private ImageView picButton;
	private int fromType;
	/**
	 * All three slots are created in onCreate and must exist before any other method runs.
	 */
	public CommonUtils[] pages = new CommonUtils[3];
	/**
	 * Set after a successful button-driven move. Listener classes read and reset it through
	 * isSwiped and setSwiped.
	 */
	private boolean swiped = false;
	private Handler handler = new ItemViewHandler(this);
	private View.OnClickListener picClickListener = new ItemViewClickListener(this);

	private View.OnClickListener createNavClickListener(final boolean touchNext) {
		return new ItemViewActionClickListener(this, touchNext);
	}

	/**
	 * Puts a slot into its loading state: the picture is freed, the loading message is shown, and
	 * the navigation and pagination widgets stay hidden until loadPage fills them in.
	 */
	private void showPlaceholder(int index) {
		clearPageImage(index);
		setPageText(this.getString(R.string.str_loading_msg), index);
		pages[index].countView.setVisibility(View.INVISIBLE);
		pages[index].sourceView.setVisibility(View.VISIBLE);
		pages[index].titleLayout.setVisibility(View.GONE);
		pages[index].itemLayout.setVisibility(View.GONE);
		pages[index].pageNumView.setVisibility(View.GONE);
		pages[index].prevPageView.setVisibility(View.GONE);
		pages[index].nextPageView.setVisibility(View.GONE);
	}

	private void setPageText(String text, int index) {
		// Scrolling to the top first stops a reused slot from keeping the previous page's scroll
		// offset. pageText also acts as the "already has content" marker that loadPage checks.
		pages[index].scrollView.scrollTo(0, 0);
		pages[index].pageText = text;
		pages[index].titleView.setText(pages[index].pageText);
	}

	private void loadItem(FileItem file) {
		// Nothing happens while the dialog helper shows a dialog, or when the item lacks a
		// component id or an item id.
		if (!dialogHelper.isShowing() && file != null) {
			if (file.componentId == null || file.componentId.length() <= 0)
				return;
			if (file.itemId == null || file.itemId.length() <= 0) {
				return;
			}

			System.gc();
			// Pending downloads belong to slots that are about to be replaced, so they are
			// cancelled before this slot is reset.
			cancelPendingTasks();
			ContentResolver cr = getContentResolver();
			CommonUtils page = pages[loadIndex];
			currentItem = file;
			page.fileItem = file;
			pages[loadIndex].componentId = pages[loadIndex].fileItem.componentId;
			pages[loadIndex].itemId = pages[loadIndex].fileItem.itemId;
			pages[loadIndex].nextFileItem = null;
			pages[loadIndex].prevFileItem = null;
			// Empty text makes loadPage read the content again instead of treating the slot as
			// filled.
			pages[loadIndex].pageText = "";
			pages[loadIndex].loadState = 0;
			pages[loadIndex].isExpanded = false;
			// Makes at most two passes. The first pass uses the cached titleList. If the item id
			// is not in that list, the list is dropped and the second pass fetches it again, so a
			// list cached for another component gets one refresh.
			for (int i = 0; i < 2; i++) {
				if (titleList == null)
					titleList = DataHelper
							.getItems(cr, pages[loadIndex].componentId);
				if (titleList != null) {
					int count = titleList.size();
					int j;
					for (j = 0; j < count; j++) {
						FileTitleItem tf = (FileTitleItem) titleList.get(j);
						if (pages[loadIndex].itemId.equals(tf.itemId)) {
							// Neighbours come from the adjacent list entries. For an item at
							// position 3 of 10, prevFileItem comes from position 2 and
							// nextFileItem from position 4. The first entry gets no previous item
							// and the last entry gets no next item.
							if (j > 0) {
								pages[loadIndex].prevFileItem = DataHelper
										.getFileInfo(cr,
												pages[loadIndex].componentId,
												((FileTitleItem) titleList.get(j - 1)).itemId);
							}
							if (j < count - 1) {
								pages[loadIndex].nextFileItem = DataHelper
										.getFileInfo(cr,
												pages[loadIndex].componentId,
												((FileTitleItem) titleList.get(j + 1)).itemId);
							}
							break;
						}
					}
					// j equals count only when the loop ran to the end without finding the item.
					if (j < count) {
						break;
					} else {
						titleList = null;
					}
				}
			}

			// Only loading into the shown slot marks the item read; prefetching into a neighbour
			// slot does not.
			if (curIndex == loadIndex)
				DataHelper.markTxtRead(cr, pages[loadIndex].componentId,
						pages[loadIndex].itemId, true);
			// Clears the guard that limits loadPage's automatic picture opening to once per item.
			pages[loadIndex].isLoading = false;
			startLoad(true);
		}
	}
	
	public static void onHandlerMessage(ItemView v, int msg) {
		// Messages that arrive while the activity reports busy are dropped, so neither the bar
		// hide nor the prefetch step happens.
		if (!v.isBusy()) {
			switch (msg) {
			case MSG_HIDE_BARS:
				v.animateBars(true);
				break;
			case MSG_FILE_READY:
				// Once the shown slot is ready, the next slot is filled. Once loadIndex is cur+1,
				// the previous slot (cur+2) is filled. When that one finishes, neither branch
				// matches and the chain ends. Example with curIndex 1: slot 1 ready → load slot 2
				// → load slot 0 → stop. If showNextPage finds nothing after the current page, it
				// posts no message and this chain does not reach slot cur+2.
				if (v.curIndex == v.loadIndex) {
					v.showNextPage(v.curIndex);
				} else if ((v.curIndex +1) % 3 == v.loadIndex) {
					v.showPrevPage(v.curIndex);
				}
				break;
			}
		}
	}

	private void loadPage(boolean allowSync, int fileIndex) {
		// A slot already marked isSelected is complete. It only re-posts MSG_FILE_READY (else
		// branch) so the prefetch chain carries on.
		if (!pages[fileIndex].isSelected) {
			ContentResolver cr = getContentResolver();

			String compId = pages[fileIndex].componentId;
			String itemId = pages[fileIndex].itemId;

			// Swiping is blocked while the shown slot loads. updateWorkspaceState re-enables the
			// allowed directions once the slot is selected.
			if (curIndex == fileIndex) {
				workspace.disableRight();
				workspace.disableLeft();
			}

			Log.d("ItemView",
					"loadFile: " + allowSync + ", page: "
							+ pages[fileIndex].pageIndex);

			// Content is read when the slot has no real text yet (empty or still the loading
			// message). It is also read on page 0 of an item flagged with a picture whose picture
			// header is still hidden.
			if (pages[fileIndex].pageText == null
					|| pages[fileIndex].pageText.length() <= 0
					|| pages[fileIndex].pageText
							.equals(getString(R.string.str_loading_msg))
					|| (pages[fileIndex].pageIndex == 0
							&& pages[fileIndex].fileItem.imageFlag && pages[fileIndex].headerView
							.getVisibility() != View.VISIBLE)) {

				// check db, has content?
				Uri itemUri = DataHelper.getTxtUri(compId, itemId,
						pages[fileIndex].pageIndex + 1);
				// Text URIs number pages from 1 while pageIndex starts at 0, so pageIndex 0 reads
				// page 1.
				byte[] bytes = DataHelper.readUriData(cr, itemUri);
				// The item's first picture is named by CacheFile with index 1 and extension "jpg".
				// The same name is used when decoding it below and in putCurrentPicExtra.
				Uri picUri = DataHelper.getPicUri(compId, itemId, CacheFile.buildCacheFileName(itemId,
						1, "jpg"));
				// A download is needed when the text is missing, or when the item is flagged with
				// a picture that is not stored yet.
				if (!DataHelper.hasContent(bytes)
						|| (pages[fileIndex].fileItem.imageFlag && !DataHelper
								.hasUriData(cr, picUri))) {
					// content is not in the db yet, download it
					if (allowSync) {
						// Page 0 is synced as a whole item from its URL. Later pages are fetched
						// one file at a time, from the item URL resolved with the cache name for
						// page pageIndex+1 and no extension.
						if (pages[fileIndex].pageIndex <= 0)
							pages[fileIndex].txtTaskId = syncHelper
									.syncItem(pages[fileIndex].fileItem.url,
											compId, itemId, false, false, false);
						else {
							String fullUrl = CommonUtils.resolveUrl(
									pages[fileIndex].fileItem.url,
									CacheFile.buildCacheFileName(
											pages[fileIndex].itemId,
											pages[fileIndex].pageIndex + 1,
											null));
							int pageId = pages[fileIndex].pageIndex + 1;
							// onTaskResult reads the "__action" value of a finished task to route
							// the result back to the slot whose txtTaskId matches.
							Bundle task = new Bundle(6);
							task.putString("__obj", "sync");
							task.putString("__action", "file");
							task.putString("url", fullUrl);
							task.putString("compid", compId);
							task.putString("fileid", itemId);
							task.putString("picfileid", null);
							task.putInt("pageid", pageId);
							pages[fileIndex].txtTaskId = syncHelper
									.execute(task);
						}
						
						// A negative id means the task was not queued. This is only logged, and
						// the slot stays on its placeholder.
						if (pages[fileIndex].txtTaskId < 0)
							Log.e("ItemView", "Failed to add sync file tsk");
						
						if (curIndex == fileIndex)
							showLoading(true);
					}
					// Returns without posting MSG_FILE_READY. Loading resumes when onTaskResult
					// sees this slot's task finish and calls loadPage with allowSync false, so if
					// the content is still missing, no further download is queued.
					return;
				}
				
				// Frees the shown slot's old picture before a new one may be decoded into it;
				// neighbour slots were already cleared by showPlaceholder.
				if (curIndex == fileIndex)
					clearPageImage(fileIndex);
				// load file
				pages[fileIndex].fileItem = DataHelper.getFileInfo(getContentResolver(),
						pages[fileIndex].componentId, pages[fileIndex].itemId);
				// The file info is re-read after any download. A null result means the item is no
				// longer stored, so the user is told it was removed and loading stops with the
				// slot unselected. Otherwise the source link is shown only when the item has a
				// non-empty sourceUrl and the region setting is not "chongqing".
				if (pages[fileIndex].fileItem == null) {
					Log.e("ItemView", "mCurView=" + curIndex +
									", viewN " + fileIndex + ", m_strCompId "
									+ pages[fileIndex].componentId
									+ ", m_strItemId "
									+ pages[fileIndex].itemId);

					DialogToastHelper.showMessageDialog(this,
							getString(R.string.str_content_removed),
							new RemovedDialogListener(this));

					return;
				} else if (pages[fileIndex].fileItem.sourceUrl != null
						&& (pages[fileIndex].fileItem.sourceUrl.length() > 0)
						&& !"chongqing".equals(ReaderConfig.getInstance(this).regionControl))
					pages[fileIndex].countView.setVisibility(View.VISIBLE);
				else
					pages[fileIndex].countView.setVisibility(View.INVISIBLE);

				// Only the first page shows the item title in sourceView. Later pages hide it in
				// the else branch further down.
				if (pages[fileIndex].pageIndex == 0) {
					pages[fileIndex].sourceView
							.setText(pages[fileIndex].fileItem.title);
					pages[fileIndex].sourceView.setVisibility(View.VISIBLE);
				}

				// prev
				if (pages[fileIndex].prevFileItem != null) {
					// The previous and next item titles appear at the top and bottom of the page.
					// They stay hidden at the ends of the list, where no neighbouring item was
					// found.
					pages[fileIndex].titleLayout.setVisibility(View.VISIBLE);
					pages[fileIndex].prevTitleView
							.setText(pages[fileIndex].prevFileItem.title);
				} else {
					pages[fileIndex].titleLayout.setVisibility(View.GONE);
				}

				// next
				if (pages[fileIndex].nextFileItem != null) {
					pages[fileIndex].itemLayout.setVisibility(View.VISIBLE);
					pages[fileIndex].nextTitleView
							.setText(pages[fileIndex].nextFileItem.title);
				} else {
					pages[fileIndex].itemLayout.setVisibility(View.GONE);
				}

				// show news picture
				if (pages[fileIndex].pageIndex == 0) {
					// The first picture is decoded straight into leftView. rightView shows a
					// multi-picture icon when imageNum is above 1 and a single-picture icon
					// otherwise.
					if (pages[fileIndex].fileItem.imageFlag) {
						String picId = CacheFile
								.buildCacheFileName(itemId, 1, "jpg");
						Log.d("ItemView", "has image...");

						boolean hasPic = false;
						// A failure while checking is logged and treated as "no picture".
						try {
							hasPic = DataHelper.hasPic(getContentResolver(),
									pages[fileIndex].componentId,
									pages[fileIndex].itemId, picId);
						} catch (Exception ex) {
							Log.e("ItemView", ex.toString());
						}

						if (hasPic) {
							InputStream is = DataHelper.getPicStream(
									getContentResolver(),
									pages[fileIndex].componentId,
									pages[fileIndex].itemId, picId);
							if (is != null) {
								try {
									// The header is made visible before decoding, so it stays
									// visible even if decoding fails. Any Throwable, including
									// running out of memory, is only logged, and the stream is
									// closed in every case.
									pages[fileIndex].headerView
											.setVisibility(View.VISIBLE);
									Bitmap bitmap = BitmapFactory
											.decodeStream(is);
									pages[fileIndex].leftView
											.setImageBitmap(bitmap);

									if (pages[fileIndex].fileItem.imageNum > 1)
										pages[fileIndex].rightView
												.setImageResource(R.drawable.icon_multiimg);
									else
										pages[fileIndex].rightView
												.setImageResource(R.drawable.icon_singleimg);
								} catch (Throwable ex) {
									Log.e("ItemView", ex.toString());
								} finally {
									try {
										is.close();
									} catch (IOException ex) {
										Log.e("ItemView", ex.toString());
									}
								}
							}
						}

						// For items with more than one picture, the rest are downloaded in the
						// background, with at most one such task per slot. picTaskId returns to -1
						// when the task finishes or is cancelled, and openImageItem passes it on
						// to the picture viewer.
						if (pages[fileIndex].picTaskId == -1
								&& pages[fileIndex].fileItem.imageNum > 1) {
							Bundle task = new Bundle(6);
							task.putString("__obj", "sync");
							task.putString("__action", "item_pic");
							task.putString("compid", pages[fileIndex].componentId);
							task.putString("fileid", pages[fileIndex].itemId);
							pages[fileIndex].picTaskId = syncHelper
									.execute(task);
							if (pages[fileIndex].picTaskId < 0)
								Log.e("ItemView", "Failed to add sync file tsk");
						}
					}
				} else {
					// hide the introduction view
					pages[fileIndex].sourceView.setVisibility(View.GONE);
				}

				// The bytes are decoded as UTF-8. If the result is empty, a single space is
				// stored, so the slot counts as having content and the check above does not read
				// it again.
				String string_content = "";
				try {
					string_content = new String(bytes, "UTF-8");
				} catch (Exception ex) {
					string_content = "";
				}

				setPageText(
						(string_content != null && string_content.length() > 0) ? string_content
								: " ", fileIndex);
			}

			showLoading(false);
			// check auto download images
			if (!this.restored && fileIndex == this.curIndex) {
				// Opens the pictures for the shown slot when the item has a picture and fewer than
				// 100 characters of text, unless restored is set. isLoading keeps this to once per
				// item, and any exception here is swallowed.
				try {
					if (!pages[fileIndex].isLoading
							&& pages[fileIndex].fileItem.imageFlag
							&& (pages[fileIndex].pageText == null || pages[fileIndex].pageText
									.length() < 100)) {
						pages[fileIndex].isLoading = true;
						this.picClickListener.onClick(null);
					}
				} catch (Exception ex) {

				}
			}

			pages[fileIndex].isExpanded = true;
			// The right-hand icon appears only when the item carries a non-empty bqdlUrl.
			if (pages[fileIndex].fileItem != null
					&& pages[fileIndex].footerView != null) {
				String bqdlUrl = pages[fileIndex].fileItem.bqdlUrl;
				if (bqdlUrl != null && bqdlUrl.length() > 0)
					pages[fileIndex].footerView.setVisibility(View.VISIBLE);
				else
					pages[fileIndex].footerView.setVisibility(View.GONE);
			}

			// Multi-page items get a footer such as "2/5" for pageIndex 1 of 5 pages. The previous
			// link is disabled on the first page and the next link on the last page.
			if (pages[fileIndex].fileItem.pageNum > 1) {
				// show pagination footer
				pages[fileIndex].pageNumView.setText((pages[fileIndex].pageIndex + 1)
						+ "/" + pages[fileIndex].fileItem.pageNum);
				pages[fileIndex].prevPageView.setEnabled(pages[fileIndex].pageIndex > 0);
				pages[fileIndex].nextPageView.setEnabled(pages[fileIndex].pageIndex < pages[fileIndex].fileItem.pageNum - 1);
				pages[fileIndex].pageNumView.setVisibility(View.VISIBLE);
				pages[fileIndex].prevPageView.setVisibility(View.VISIBLE);
				pages[fileIndex].nextPageView.setVisibility(View.VISIBLE);
			} else {
				// hide pagination footer
				pages[fileIndex].pageNumView.setVisibility(View.GONE);
				pages[fileIndex].prevPageView.setVisibility(View.GONE);
				pages[fileIndex].nextPageView.setVisibility(View.GONE);
			}

			// Marking the slot complete lets later show* calls reuse it instead of reloading. The
			// text task id is cleared because its result has been used.
			pages[fileIndex].isSelected = true;
			pages[fileIndex].txtTaskId = -1;

			// The buttons and swipe directions follow the shown slot, which may differ from
			// fileIndex when a neighbour slot was loaded.
			updateNavEnabled();
			updateWorkspaceState();

			// notify that the page is ready
			handler.removeMessages(MSG_FILE_READY);
			// The queued MSG_FILE_READY is removed first so that only one prefetch step is pending
			// at a time.
			Message msg = handler.obtainMessage(MSG_FILE_READY);
			handler.sendMessage(msg);
		} else {
			// notify that the page is ready
			handler.removeMessages(MSG_FILE_READY);
			Message msg = handler.obtainMessage(MSG_FILE_READY);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Loads a chosen page of the item in fileIndex into slot fileIndex+1, as a copy of that slot
	 * with the new page index. For example, fileIndex 2 fills slot 0. It always returns true.
	 */
	private boolean showPageAt(int fileIndex, int pageIndex) {
		cancelPendingTasks();
		loadIndex = (fileIndex + 1) % 3;
		pages[loadIndex].copyFrom(pages[fileIndex]);
		pages[loadIndex].isSelected = false;
		pages[loadIndex].pageIndex = pageIndex;
		showPlaceholder(loadIndex);
		pages[loadIndex].sourceView
				.setVisibility(View.GONE);
		startLoad(true);
		return true;
	}

	/**
	 * These static accessors give the separate listener and handler classes access to private
	 * fields and methods of the activity.
	 */
	public static boolean isSwiped(ItemView v) {
		return v.swiped;
	}
	
	public static boolean showPageAtExternal(ItemView v, int fileIndex, int pageIndex) {
		return v.showPageAt(fileIndex, pageIndex);
	}

	public static boolean setSwiped(ItemView v, boolean value) {
		v.swiped = value;
		return value;
	}
	
	private void setTextSizeAll(int textSize) {
		for (int i = 0; i < 3; i++) {
			pages[i].sourceView
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			pages[i].titleView
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
	}
	
	public static void releaseTasks(ItemView v) {
		v.cancelPendingTasks();
	}
	
	/**
	 * The flag is ignored: the bars are always hidden at once, without animation.
	 */
	public static void hideControls(ItemView v, boolean flag) {
		v.hideBarsNow(false);
	}
	
	public static boolean goNextPage(ItemView v, int fileIndex) {
		return v.showNextPage(fileIndex);
	}
	
	/**
	 * The bitmap is detached from leftView before it is recycled, so the view never draws a
	 * recycled bitmap. The header is hidden in the same step.
	 */
	private void clearPageImage(int index) {
		if (pages[index].headerView.getVisibility() != View.GONE)
			pages[index].headerView
					.setVisibility(View.GONE);
		Drawable drawable = pages[index].leftView.getDrawable();
		pages[index].leftView.setImageBitmap(null);
		if (drawable != null) {
			BitmapDrawable bdrawable = (BitmapDrawable) drawable;
			if (bdrawable != null) {
				Bitmap bit = bdrawable.getBitmap();
				if (bit != null) {
					if (!bit.isRecycled())
						bit.recycle();
				}
			}
		}
	}
	
	public static void updateNavButtons(ItemView v) {
		v.updateNavEnabled();
	}

	/**
	 * Fills slot fileIndex+2 with what precedes the page in fileIndex: the previous page of the
	 * same item, or else page 0 of the previous item. It returns false only on page 0 of an item
	 * that has no previous item.
	 */
	private boolean showPrevPage(int fileIndex) {
		boolean rv = true;

		loadIndex = (fileIndex + 2) % 3;
		if (pages[fileIndex].pageIndex > 0) {
			// The slot is kept when it already holds the same item at pageIndex-1. Otherwise it
			// becomes a copy of fileIndex with that page index and is marked for reload.
			if (!pages[fileIndex].componentId
					.equals(pages[loadIndex].componentId)
					|| !pages[fileIndex].itemId
							.equals(pages[loadIndex].itemId)
					|| pages[fileIndex].pageIndex - 1 != pages[loadIndex].pageIndex) {
				// re-render
				pages[loadIndex].copyFrom(pages[fileIndex]);
				pages[loadIndex].isSelected = false;
				pages[loadIndex].pageIndex = pages[fileIndex].pageIndex - 1;
			}

			// load news content
			if (!pages[loadIndex].isSelected) {
				showPlaceholder(loadIndex);
				pages[loadIndex].sourceView
						.setVisibility(View.GONE);
				startLoad(true);
			} else {
				// notify that the page is ready
				handler.removeMessages(MSG_FILE_READY);
				Message msg = handler.obtainMessage(MSG_FILE_READY);
				handler.sendMessage(msg);
			}
		} else {
			if (pages[fileIndex].prevFileItem != null) {
				rv = showPrevItem(fileIndex);
			} else {
				rv = false;
			}
		}
		return rv;
	}

	public static boolean goPrevPage(ItemView v, int fileIndex) {
		return v.showPrevPage(fileIndex);
	}
	
	public static void updateWorkspace(ItemView v) {
		v.updateWorkspaceState();
	}

	public static void applyTextSize(ItemView v, int textSize) {
		v.setTextSizeAll(textSize);
	}
	
	/**
	 * Fills slot fileIndex+1 with what follows: the next page while pageIndex < pageNum-1,
	 * otherwise page 0 of the next item. Example with pageNum 3: pages 0 and 1 advance within the
	 * item, and page 2 moves to the next item. It returns false on the last page when there is no
	 * next item.
	 */
	private boolean showNextPage(int fileIndex) {
		boolean rv = true;

		loadIndex = (fileIndex + 1) % 3;
		if (pages[fileIndex].pageIndex < pages[fileIndex].fileItem.pageNum - 1) {
			if (!pages[fileIndex].componentId
					.equals(pages[loadIndex].componentId)
					|| !pages[fileIndex].itemId
							.equals(pages[loadIndex].itemId)
					|| pages[fileIndex].pageIndex + 1 != pages[loadIndex].pageIndex) {
				// re-render
				pages[loadIndex].copyFrom(pages[fileIndex]);
				pages[loadIndex].isSelected = false;
				pages[loadIndex].pageIndex = pages[fileIndex].pageIndex + 1;
			}

			// load news content
			if (!pages[loadIndex].isSelected) {
				showPlaceholder(loadIndex);
				pages[loadIndex].sourceView.setVisibility(View.GONE);
				startLoad(true);
			} else {
				// notify that the page is ready
				handler.removeMessages(MSG_FILE_READY);
				Message msg = handler.obtainMessage(MSG_FILE_READY);
				handler.sendMessage(msg);
			}
		} else {
			if (pages[fileIndex].nextFileItem != null) {
				rv = showNextItem(fileIndex);
			} else {
				rv = false;
			}
		}
		return rv;
	}
	
	public static boolean isBarsShown(ItemView v) {
		return v.barsShown;
	}

	/**
	 * Shows both bars, hides the action bar, and restarts the hide timer, so the bars stay up for
	 * 3 seconds after the most recent call.
	 */
	public static void showBars(ItemView v) {
		v.barsShown = true;
		if (v.topBar.getVisibility() != View.VISIBLE) {
			v.topBar.clearAnimation();
			v.topBar.setVisibility(View.VISIBLE);
		}
		if (v.bottomBar.getVisibility() != View.VISIBLE) {
			v.bottomBar.clearAnimation();
			v.bottomBar.setVisibility(View.VISIBLE);
		}
		
		if (v.actionBar != null && v.actionBar.getVisibility() == View.VISIBLE)
			v.actionBar.setVisibility(View.INVISIBLE);
		v.scheduleHideDelayed();
	}

	private View.OnClickListener createPageNavListener(final boolean touchNext) {
		return new PageNavClickListener(this, touchNext);
	}

	/**
	 * Prepares slot fileIndex+2 with page 0 of the previous item. A selected slot that already
	 * holds that item at page 0 is kept and only re-posts ready. Otherwise the slot takes the
	 * item, shows its title on the placeholder, and goes through loadItem, which also resolves
	 * that item's own neighbours.
	 */
	private boolean showPrevItem(int fileIndex) {
		boolean rv = true;

		loadIndex = (fileIndex + 2) % 3;
		if (pages[fileIndex].prevFileItem != null) {
			if (!pages[fileIndex].prevFileItem.componentId
					.equals(pages[loadIndex].componentId)
					|| !pages[fileIndex].prevFileItem.itemId
							.equals(pages[loadIndex].itemId)
					|| pages[loadIndex].pageIndex != 0)
				pages[loadIndex].isSelected = false;

			if (!pages[loadIndex].isSelected) {
				pages[loadIndex].pageIndex = 0;
				pages[loadIndex].fileItem = pages[fileIndex].prevFileItem;
				pages[loadIndex].componentId = pages[fileIndex].prevFileItem.componentId;
				pages[loadIndex].itemId = pages[fileIndex].prevFileItem.itemId;
				this.showPlaceholder(loadIndex);
				pages[loadIndex].sourceView
						.setText(pages[fileIndex].prevFileItem.title);
				this.loadItem(pages[fileIndex].prevFileItem);
			} else {
				// notify that the page is ready
				handler.removeMessages(MSG_FILE_READY);
				Message msg = handler.obtainMessage(MSG_FILE_READY);
				handler.sendMessage(msg);
			}
		} else {
			rv = false;
		}
		return rv;
	}

	public static void scheduleHide(ItemView v) {
		v.scheduleHideDelayed();
	}
	
	/**
	 * allowSync is not used: loadPage is always allowed to sync and always targets loadIndex.
	 */
	private void startLoad(boolean allowSync) {
		this.loadPage(true, loadIndex);
	}

	/**
	 * Mirrors showPrevItem for slot fileIndex+1 and the next item.
	 */
	private boolean showNextItem(int fileIndex) {
		boolean rv = true;

		loadIndex = (fileIndex + 1) % 3;
		if (pages[fileIndex].nextFileItem != null) {
			if (!pages[fileIndex].nextFileItem.componentId
					.equals(pages[loadIndex].componentId)
					|| !pages[fileIndex].nextFileItem.itemId
							.equals(pages[loadIndex].itemId)
					|| pages[loadIndex].pageIndex != 0)
				pages[loadIndex].isSelected = false;

			if (!pages[loadIndex].isSelected) {
				pages[loadIndex].pageIndex = 0;
				pages[loadIndex].fileItem = pages[fileIndex].nextFileItem;
				pages[loadIndex].componentId = pages[fileIndex].nextFileItem.componentId;
				pages[loadIndex].itemId = pages[fileIndex].nextFileItem.itemId;

				// clear right page, load new one
				showPlaceholder(loadIndex);
				pages[loadIndex].sourceView
						.setText(pages[fileIndex].nextFileItem.title);
				this.loadItem(pages[fileIndex].nextFileItem);
			} else {
				// notify that the page is ready
				handler.removeMessages(MSG_FILE_READY);
				Message msg = handler.obtainMessage(MSG_FILE_READY);
				handler.sendMessage(msg);
			}
		} else {
			rv = false;
		}
		return rv;
	}
	
	/**
	 * Hides both bars. With animate true, the slide animation plays only on a bar that has no
	 * animation set. The action bar is shown while the bars are hidden.
	 */
	private void animateBars(boolean animate) {
		barsShown = false;
		if (animate) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.slide_in_top);
			if (topBar.getAnimation() == null)
				topBar.startAnimation(anim);
			anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
			if (bottomBar.getAnimation() == null)
				bottomBar.startAnimation(anim);
		}
		if (topBar.getVisibility() != View.INVISIBLE) {
			topBar.setVisibility(View.INVISIBLE);
		}
		if (bottomBar.getVisibility() != View.INVISIBLE) {
			bottomBar.setVisibility(View.INVISIBLE);
		}
		
		if (actionBar != null && actionBar.getVisibility() != View.VISIBLE)
			actionBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Removes any pending delayed hide so that it cannot fire after this immediate one.
	 */
	private void hideBarsNow(boolean animate) {
		handler.removeMessages(MSG_HIDE_BARS);
		this.animateBars(animate);
	}
	
	/**
	 * A swipe direction is allowed only once the shown slot has finished loading. Left needs a
	 * previous item or an earlier page, and right needs a next item or a later page.
	 */
	private void updateWorkspaceState() {
		if (pages[curIndex].prevFileItem != null && pages[curIndex].isSelected) {
			workspace.enableLeft();
		} else if (pages[curIndex].pageIndex > 0 && pages[curIndex].isSelected) {
			workspace.enableLeft();
		} else {
			workspace.disableLeft();
		}

		if (pages[curIndex].nextFileItem != null && pages[curIndex].isSelected) {
			workspace.enableRight();
		} else if (pages[curIndex].fileItem != null
				&& pages[curIndex].pageIndex < pages[curIndex].fileItem.pageNum - 1
				&& pages[curIndex].isSelected) {
			workspace.enableRight();
		} else {
			workspace.disableRight();
		}
	}
	
	/**
	 * In all three slots, task ids above zero are cancelled and reset to -1.
	 */
	private void cancelPendingTasks() {
		for (int i = 0; i < 3; i++) {
			if (pages[i].txtTaskId > 0) {
				syncHelper.cancelTask(pages[i].txtTaskId);
				pages[i].txtTaskId = -1;
			}
			if (pages[i].picTaskId > 0) {
				syncHelper.cancelTask(pages[i].picTaskId);
				pages[i].picTaskId = -1;
			}
		}
	}
	
	private void updateNavEnabled() {
		if (pages[curIndex].prevFileItem != null) {
			prevItemButton.setEnabled(true);
		} else {
			prevItemButton.setEnabled(false);
		}

		if (pages[curIndex].nextFileItem != null) {
			nextItemButton.setEnabled(true);
		} else {
			nextItemButton.setEnabled(false);
		}

		// The picture button is enabled only for an item flagged with a picture and with at least
		// one image counted.
		if (pages[curIndex].fileItem != null && pages[curIndex].fileItem.imageFlag
				&& pages[curIndex].fileItem.imageNum > 0) {
			picButton.setEnabled(true);
		} else {
			picButton.setEnabled(false);
		}
	}
	
	private void scheduleHideDelayed() {
		// Removing the earlier hide message first makes the 3000 ms delay restart from now.
		handler.removeMessages(MSG_HIDE_BARS);
		Message msg = handler.obtainMessage(MSG_HIDE_BARS);
		handler.sendMessageDelayed(msg, 3000);
	}
	
	@Override
	public final void onDialogClosed() {
		// Closing a dialog drops every slot's pending downloads.
		cancelPendingTasks();
	}

	@Override
	protected final void putCurrentPicExtra(Intent intent) {
		// Passes the name of the shown item's first picture, built the same way loadPage builds
		// it.
		if (pages[curIndex].fileItem != null
				&& pages[curIndex].fileItem.imageFlag)
			intent.putExtra("cur_pic_id", CacheFile
					.buildCacheFileName(pages[curIndex].itemId, 1, "jpg"));
	}

	@Override
	public final void onTaskResult(Bundle mTaskCompleteData) {
		// A bundle without "taskid" reads as -1111 and, like any negative id, is ignored.
		int idTask = mTaskCompleteData.getInt("taskid", -1111);
		if (idTask >= 0) {
			// A finished picture task only frees its slot's picTaskId; no view is refreshed here.
			if (idTask == pages[0].picTaskId
					|| idTask == pages[1].picTaskId
					|| idTask == pages[2].picTaskId) {
				for (int i = 0; i < 3; i++)
					if (idTask == pages[i].picTaskId) {
						pages[i].picTaskId = -1;
						break;
					}
				return;
			}

			String strValue = mTaskCompleteData.getString("__action");
			// Text tasks ("item" or "file") reload the slot that owns them with allowSync false.
			// isSelected is cleared so loadPage does not skip the slot, and if the content is
			// still missing, no new download starts.
			if ("item".equals(strValue) || "file".equals(strValue)) {
				Log.d("ItemView", "$ Task finished: " + strValue);
				for (int i = 0; i < 3; i++) {
					if (idTask == pages[i].txtTaskId) {
						pages[i].isSelected = false;
						this.loadPage(false, i);
						break;
					}
				}
			}
		}
	}
	
	@Override
	protected final void loadFromIntent() {
		// restored is cleared here, before loadItem runs, so loadPage's picture auto-open check
		// sees it as false on this path. Ids already in the load slot take precedence over the
		// intent's compid and itemid extras.
		restored = false;
		if (pages[loadIndex].componentId == null
				|| pages[loadIndex].componentId.length() <= 0
				|| pages[loadIndex].itemId == null
				|| pages[loadIndex].itemId.length() <= 0) {
			Intent intent = getIntent();
			if (intent != null) {
				Bundle args = intent.getExtras();
				if (args != null) {
					pages[loadIndex].componentId = args
							.getString("compid");
					pages[loadIndex].itemId = args.getString("itemid");
					this.fromType = args.getInt("fromtype",
							0);
				}
			}
		}

		// If either id is still missing, no item is loaded and only the base class step runs.
		if (pages[loadIndex].componentId != null
				&& pages[loadIndex].componentId.length() > 0
				&& pages[loadIndex].itemId != null
				&& pages[loadIndex].itemId.length() > 0) {
			ContentResolver cr = getContentResolver();
			loadItem(DataHelper.getFileInfo(
					cr, pages[loadIndex].componentId, pages[loadIndex].itemId));
		}

		super.loadFromIntent();
	}

	/**
	 * Counts picture views as news_pic_pv in "newsPv", then opens ImgItemView on the shown item.
	 * The slot's picTaskId is passed along as load_img_task_id.
	 */
	public final void openImageItem() {
		SharedPreferences sp = this.getSharedPreferences("newsPv",
				Context.MODE_PRIVATE);
		Editor edt = sp.edit();
		edt.putInt("news_pic_pv", sp.getInt("news_pic_pv", 0) + 1);
		edt.commit();

		Intent intent = new Intent(this, ImgItemView.class);
		intent.putExtra("compid",
				pages[curIndex].componentId);
		intent.putExtra("itemid",
				pages[curIndex].itemId);
		intent.putExtra("is_imgcomp", true);
		intent.putExtra("load_img_task_id",
				pages[curIndex].picTaskId);

		ItemView.this.startActivity(intent);
	}

	public final void prevItem() {
		cancelPendingTasks();
		// curIndex moves back first, and the old shown slot ((curIndex+1)%3) becomes the source
		// for showPrevItem, which fills the new curIndex. Example: curIndex 0 becomes 2, with
		// source slot 0. On failure the first-item toast is shown and curIndex is restored.
		curIndex = (curIndex + 2) % 3;
		if (!showPrevItem((curIndex + 1) % 3)) {
			dialogHelper.showText(R.string.first_item, 0);
			curIndex = (curIndex + 1) % 3;
		} else {
			textViewCount++;
			pages[curIndex].scrollView.scrollTo(0, 0);
			workspace.enableLeft();
			workspace.enableRight();
			swiped = true;
			// Moving back from slot 0 to slot 2 passes -1 instead of 2; every other move passes
			// curIndex.
			workspace.scrollToScreen((2 == curIndex ? -1 : curIndex));
			DataHelper.markTxtRead(getContentResolver(),
					pages[curIndex].componentId,
					pages[curIndex].itemId, true);
		}

		currentPage = pages[curIndex];

		updateNavEnabled();
		updateWorkspaceState();
	}

	public final void nextItem() {
		cancelPendingTasks();
		// curIndex moves forward first, and the old shown slot ((curIndex+2)%3) becomes the
		// source. Example: curIndex 2 becomes 0, with source slot 2. On failure the last-item
		// toast is shown and curIndex is restored.
		curIndex = (curIndex + 1) % 3;
		if (!showNextItem((curIndex + 2) % 3)) {
			dialogHelper.showText(R.string.last_item, 0);
			curIndex = (curIndex + 2) % 3;
		} else {
			textViewCount++;
			pages[curIndex].scrollView.scrollTo(0, 0);
			workspace.enableLeft();
			workspace.enableRight();
			swiped = true;
			// Moving forward from slot 2 to slot 0 passes 3 instead of 0; every other move passes
			// curIndex.
			workspace.scrollToScreen((curIndex == 0 ? 3 : curIndex));
			DataHelper.markTxtRead(getContentResolver(),
					pages[curIndex].componentId,
					pages[curIndex].itemId, true);
		}

		currentPage = pages[curIndex];

		updateNavEnabled();
		updateWorkspaceState();
	}

	public final void prevPage() {
		cancelPendingTasks();
		// Same ring steps as prevItem, but showPrevPage moves one page back and falls through to
		// the previous item only on the item's first page.
		curIndex = (curIndex + 2) % 3;
		if (!showPrevPage((curIndex + 1) % 3)) {
			dialogHelper.showText(R.string.first_item, 0);
			curIndex = (curIndex + 1) % 3;
		} else {
			textViewCount++;
			pages[curIndex].scrollView.scrollTo(0, 0);
			workspace.enableLeft();
			workspace.enableRight();
			swiped = true;
			workspace.scrollToScreen((2 == curIndex ? -1 : curIndex));
			DataHelper.markTxtRead(getContentResolver(),
					pages[curIndex].componentId,
					pages[curIndex].itemId, true);
		}

		currentPage = pages[curIndex];

		updateNavEnabled();
		updateWorkspaceState();
	}

	public final void nextPage() {
		cancelPendingTasks();
		// Same ring steps as nextItem, but showNextPage moves one page forward and falls through
		// to the next item only on the item's last page.
		curIndex = (curIndex + 1) % 3;
		if (!showNextPage((curIndex + 2) % 3)) {
			dialogHelper.showText(R.string.last_item, 0);
			curIndex = (curIndex + 2) % 3;
		} else {
			textViewCount++;
			pages[curIndex].scrollView.scrollTo(0, 0);
			workspace.enableLeft();
			workspace.enableRight();
			swiped = true;
			workspace.scrollToScreen((curIndex == 0 ? 3 : curIndex));
			DataHelper.markTxtRead(getContentResolver(),
					pages[curIndex].componentId,
					pages[curIndex].itemId, true);
		}

		currentPage = pages[curIndex];

		updateNavEnabled();
		updateWorkspaceState();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_view);

		SharedPreferences sp = this.getSharedPreferences("newsPv",
				Context.MODE_PRIVATE);

		// The guide overlay appears until interactive_prompt in "newsPv" holds a non-zero value.
		if (sp.getInt("interactive_prompt", 0) == 0) {
			ImageView guideView = (ImageView) this
					.findViewById(R.id.guide_view);
			guideView.setVisibility(View.VISIBLE);
			guideView.setOnClickListener(new GuideClickListener(this));
		}

		workspace = (SlidingWorkspace) findViewById(R.id.workspace);
		// The left swipe starts disabled; updateWorkspaceState sets the real directions once a
		// slot is loaded.
		workspace.disableLeft();
		workspace.setCallback(new ItemViewNavigator(this));

		pages[0] = new CommonUtils(this);
		pages[1] = new CommonUtils(this);
		pages[2] = new CommonUtils(this);
		pages[0].itemView = findViewById(R.id.item_view_0);
		pages[1].itemView = findViewById(R.id.item_view_1);
		pages[2].itemView = findViewById(R.id.item_view_2);
		 
		// currentPage starts as slot loadIndex, which is 0 at this point.
		currentPage = pages[loadIndex];
		pages[0].itemView.findViewById(R.id.item_content)
				.setOnClickListener(new ScrollClickListener(this));
		pages[1].itemView.findViewById(R.id.item_content)
				.setOnClickListener(new ScrollClickListener(this));
		pages[2].itemView.findViewById(R.id.item_content)
				.setOnClickListener(new ScrollClickListener(this));

		// full screen bottom bar
		for (int i = 0; i < 3; i++) {
			// The bottom bar lookups and settings act on the same views in each of the three
			// passes; only the pages[i] lookups further down differ per slot.
			bottomBar = findViewById(R.id.bottom_bar);

			bottomBar.findViewById(R.id.notify_view_layout).setVisibility(
					View.GONE);

			ImageView iconView = (ImageView) bottomBar
					.findViewById(R.id.icon_view);
			iconView.setImageResource(R.drawable.back_icon);

			// The component title from the launching intent, if present, is shown in the bottom
			// bar.
			Intent intent = this.getIntent();
			if (intent != null) {
				String title = intent.getStringExtra("comptitle");
				if (title != null) {
					TextView titleView = (TextView) bottomBar
							.findViewById(R.id.title);
					titleView.setText(title);
				}
			}

			ImageView sliderView = (ImageView) bottomBar
					.findViewById(R.id.slider_view);
			sliderView.setVisibility(View.GONE);
			sliderView.setFocusable(false);
			ImageView subView = (ImageView) bottomBar
					.findViewById(R.id.subscribe_view);
			subView.setFocusable(false);
			subView.setImageResource(R.drawable.edit_article_icon);
			subView.setOnClickListener(new EditClickListener(this));
			
			// Each slot's widgets are found inside that slot's own item_view layout, which uses
			// the same ids in all three slots.
			pages[i].titleView = (TextView) pages[i].itemView
					.findViewById(R.id.item_title);
			pages[i].scrollView = (ScrollView) pages[i].itemView
					.findViewById(R.id.scroll_view);

			pages[i].prevPageView = (TextView) pages[i].itemView
					.findViewById(R.id.status_left);
			pages[i].nextPageView = (TextView) pages[i].itemView
					.findViewById(R.id.status_right);
			pages[i].pageNumView = (TextView) pages[i].itemView
					.findViewById(R.id.status_middle);

			pages[i].prevPageView.setOnClickListener(this.createPageNavListener(false));
			pages[i].nextPageView.setOnClickListener(this.createPageNavListener(true));
			pages[i].pageNumView
					.setOnClickListener(new ItemViewQuantityClickListener(this));

			pages[i].sourceView = (TextView) pages[i].itemView
					.findViewById(R.id.item_source);
			pages[i].sourceView.getPaint().setFakeBoldText(true);
			pages[i].countView = (TextView) pages[i].itemView
					.findViewById(R.id.item_count);

			pages[i].titleLayout = (LinearLayout) pages[i].itemView
					.findViewById(R.id.status_top);
			pages[i].itemLayout = (LinearLayout) pages[i].itemView
					.findViewById(R.id.status_bottom);
			pages[i].prevTitleView = (TextView) pages[i].itemView
					.findViewById(R.id.item_size);
			pages[i].nextTitleView = (TextView) pages[i].itemView
					.findViewById(R.id.item_status);

			pages[i].prevTitleView
					.setOnClickListener(this.createNavClickListener(false));
			pages[i].nextTitleView
					.setOnClickListener(this.createNavClickListener(true));

			pages[i].countView.setOnClickListener(new ItemViewUrlClickListener(this));

			// In the "chongqing" region the source link is removed, and loadPage keeps it hidden
			// there as well.
			if ("chongqing".equals(ReaderConfig.getInstance(this).regionControl))
				pages[i].countView.setVisibility(View.GONE);

			// item picture
			pages[i].headerView = pages[i].itemView
					.findViewById(R.id.news_pic_view);
			pages[i].leftView = (ImageView) pages[i].headerView
					.findViewById(R.id.news_pic);
			pages[i].leftView
					.setOnClickListener(new ItemViewClickListener(this));
			pages[i].rightView = (ImageView) pages[i].headerView
					.findViewById(R.id.pic_icon);

			pages[i].footerView = pages[i].itemView
					.findViewById(R.id.news_right_icon_view);

			// The right icon view is optional in the layout; when it is absent, loadPage skips it
			// as well.
			if (pages[i].footerView != null) {
				pages[i].footerView
						.setOnClickListener(new RightIconClickListener(this));
			}
		}

		topBar = findViewById(R.id.top_bar);
		featureButton = (ImageView) findViewById(R.id.feature_button);
		if (!AssetConfig.getInstance(this).withShare)
			featureButton.setVisibility(View.GONE);

		if (featureButton != null) {
			featureButton.setOnClickListener(new FeatureClickListener(this));
		}

		prevItemButton = (ImageView) findViewById(R.id.item_left);
		nextItemButton = (ImageView) findViewById(R.id.item_right);
		picButton = (ImageView) findViewById(R.id.item_pic);

		prevItemButton
				.setOnClickListener(this.createNavClickListener(false));
		nextItemButton
				.setOnClickListener(this.createNavClickListener(true));

		picButton.setOnClickListener(picClickListener);

		// All slots start at the ReaderConfig font size, in sp.
		setTextSizeAll(ReaderConfig.getInstance(this).fontSize);

		created = true;
	}

	@Override
	protected void onDestroy() {
		// Pending downloads are cancelled, and the shown item is marked read if its file info was
		// loaded.
		cancelPendingTasks();

		ContentResolver cr = getContentResolver();
		if (pages[curIndex].fileItem != null)
			DataHelper.markTxtRead(cr, pages[curIndex].componentId,
					pages[curIndex].itemId, true);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rv = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// If the user moved to a different item than the one launched with, the new item id is
			// returned with RESULT_OK. Missing extras or a missing itemid throw, and the exception
			// is only logged.
			try {
				Intent intent = getIntent();
				if (!intent.getExtras().getString("itemid")
						.equals(pages[curIndex].itemId)) {
					intent.putExtra("itemid",
							pages[curIndex].itemId);
					setResult(RESULT_OK, intent);
				}
			} catch (Exception e) {
				Log.e("ItemView", "error", e);
			}
			rv = super.onKeyDown(keyCode, event);
			break;
		// The up and down keys page-scroll the shown slot and are consumed.
		case KeyEvent.KEYCODE_DPAD_UP:
			pages[curIndex].scrollView.pageScroll(View.FOCUS_UP);
			rv = true;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			pages[curIndex].scrollView.pageScroll(View.FOCUS_DOWN);
			rv = true;
			break;
		default:
			rv = super.onKeyDown(keyCode, event);
			break;
		}
		return rv;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item != null) {
			switch (item.getItemId()) {
			case MENU_SET_TEXT_SIZE:
				int textSize = ReaderConfig.getInstance(
						getApplicationContext()).fontSize;
				// Maps the font size to a list level: size 16 gives (16-8)/4 = 2. Levels are
				// clamped to 0..6, so 40 gives 8, which becomes 6. The base result is still
				// returned after the dialog is shown.
				int textSizeSelected = (textSize - 8) / 4;

				if (textSizeSelected < 0)
					textSizeSelected = 0;
				else if (textSizeSelected > 6)
					textSizeSelected = 6;

				new AlertDialog.Builder(ItemView.this)
						.setSingleChoiceItems(R.array.text_size_level,
								textSizeSelected, new TextSizeChoiceListener(this))
						.show();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hiding the bars at once removes any pending delayed hide before the activity is paused;
		// the view counter is then saved.
		hideBarsNow(false);
		SharedPreferences sp = this.getSharedPreferences("newsPv",
				Context.MODE_PRIVATE);
		Editor edt = sp.edit();
		edt.putInt("news_txt_pv", textViewCount);
		edt.commit();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every open: the base class items first, then the text-size entry.
		menu.clear();
		boolean rv = super.onPrepareOptionsMenu(menu);
		menu.add(0, MENU_SET_TEXT_SIZE, MENU_SET_TEXT_SIZE,
				R.string.set_text_size).setIcon(R.drawable.menu_size_selector);
		return rv;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// The saved ids and page go into the shown slot. restored blocks loadPage's automatic
			// picture opening until loadFromIntent clears it.
			pages[curIndex].componentId = savedInstanceState.getString("compid");
			pages[curIndex].itemId = savedInstanceState.getString("itemid");
			pages[curIndex].pageIndex = savedInstanceState
					.getInt("txt_cur_page", 0);
			restored = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = this.getSharedPreferences("newsPv",
				Context.MODE_PRIVATE);
		// Reloaded on each resume, so increments continue from the stored value.
		textViewCount = sp.getInt("news_txt_pv", 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// The ids are saved only when the shown slot has file info; the page index is always
			// saved.
			if (pages[curIndex].fileItem != null) {
				outState.putString("compid",
						pages[curIndex].componentId);
				outState.putString("itemid",
						pages[curIndex].itemId);
			}

			outState.putInt("txt_cur_page", pages[curIndex].pageIndex);
		}
	}
}
