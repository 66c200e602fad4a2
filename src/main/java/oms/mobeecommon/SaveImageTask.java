/*
 * Copies the image the ImgItemView currently shows into /sdcard/mobeefile/ and reports the outcome
 * by posting a toast or dialog task to the view's handler. The file name comes from the item title
 * when that yields alphanumeric text, and from the picture id otherwise. An existing file is never
 * overwritten. After writing, the file is announced to the media scanner and inserted into
 * MediaStore.
 */
package oms.mobeecommon;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import oms.mspaces.view.ImgItemView;

public final class SaveImageTask implements Runnable
{
	final ImgItemView view;

	public SaveImageTask(ImgItemView view)
	{
		this.view = view;
	}

	@Override
	public final void run()
	{
		try
		{
			InputStream input = DataHelper.getPicStream(this.view.getContentResolver(), view.componentId, view.itemId, view.currentPicId);
			String fileName = view.currentPicId;
			String alName = ImgItemView.toAlphanumeric(view, view.currentItem.title);
			// For example, a title that becomes "Trip" with picIndex 0 gives "Trip1" followed by
			// the extension taken from currentPicId. An empty result keeps the picture id as the
			// name.
			if (alName != null && alName.length() > 0)
			{
				String ext = ImgItemView.getExtension(view, view.currentPicId);
				fileName = alName + (view.picIndex + 1) + ext;
			}

			String storeURI = "/sdcard/mobeefile/" + fileName;
			Log.i("ImgItemView", storeURI);

			File storeDir = new File("/sdcard/mobeefile/");

			if (!CommonUtils.isSdCardMounted())
			{
				// When storage is not mounted, the save ends without writing, after the stream is
				// closed.
				if (input != null)
					input.close();
				this.view.handler.post(new SaveDirErrorToastTask(this));
				return;
			}

			// A failed mkdirs is only logged; the FileOutputStream below then throws, and the
			// error dialog is shown.
			if (!storeDir.exists() && !storeDir.mkdirs())
			{
				Log.e("ImgItemView", "Can't make dirs, path=" + "/sdcard/mobeefile/");
			}

			File file = new File(storeURI);

			// An existing file is kept as it is, and the user is told instead.
			if (file.exists())
			{
				if (input != null)
					input.close();
				this.view.handler.post(new FileExistsToastTask(this));
				return;
			}

			FileOutputStream fileOutputStream = new FileOutputStream(file);
			byte[] fcontent = CommonUtils.readAllBytes(input);
			fileOutputStream.write(fcontent);
			fileOutputStream.flush();
			fileOutputStream.close();
			input.close();

			try
			{
				// The scanner and MediaStore get the path under /mnt. Failures here are ignored,
				// and the save is still reported as done.
				String mountURI = "/mnt" + storeURI;
				this.view.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mountURI)));

				ContentValues values = new ContentValues();
				values.put("_data", mountURI);
				values.put("title", fileName);
				values.put("mime_type", "image/jpeg");
				values.put("bucket_display_name", "mobeefile");

				this.view.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			catch (Exception e)
			{
			}

			this.view.handler.post(new SavedToastTask(this, storeURI));
		}
		catch (Exception e)
		{
			// Any failure in reading, naming or writing ends here.
			Log.e("ImgItemView", "Exception ", e);
			this.view.handler.post(new SaveErrorDialogTask(this));
		}

	}
}
