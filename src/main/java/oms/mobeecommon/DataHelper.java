/*
 * Provides static helpers over a content provider rooted at ContentUris2.dataUri and over a single
 * package file that holds bulk data. Row state for components, items and sns entries goes through
 * ContentResolver queries and updates on URIs built by getCompUri, getItemUri, getTxtUri and
 * getPicUri. Text pages, pictures and icons go through pkgFile, at paths built by the parallel
 * getCompPath, getItemPath, getTxtPath and getPicPath. Each pkgFile access in these methods is
 * preceded by initPkgFile, which opens the package file lazily and keeps it in shared static
 * state. Deleting a component runs deleteCompFiles before the row delete, because it reads the row
 * and its items to find what to remove. A separate group of helpers maps URLs to cache file paths
 * and manages sns icon files under the configured data root.
 */
package oms.mobeecommon;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import oms.uclientcommon.util.PkgFile.PkgFile;

/**
 * All members are static, and the class keeps state only in the two fields below, which every
 * caller in the process shares.
 */
public final class DataHelper {

  /**
   * Root directory of the package file, set by initPkgFile from the config store or from a fixed
   * fallback; it stays null until the first package-file access.
   */
  private static String dataRoot = null;
  /**
   * Package file handle, opened lazily by initPkgFile and reused for each later read, write,
   * delete and flush; while it is null, no package data has been touched in this process.
   */
  public static PkgFile pkgFile;

  public static final void resetUpdateTime(final ContentResolver cr) {
    if (cr == null) {
      Log.e("DataHelper", "Invalid param. ContentResolver is null");
      return;
    }

    try {
      // Put 0 into updateTime column of all comps
      Uri comp_uri = getCompUri(null);
      ContentValues values = new ContentValues();
      values.put("updateTime", 0);
      cr.update(comp_uri, values, null, null);
    } catch (Exception e) {
      Log.e("DataHelper", e.toString());
    }
  }

  public static long getUpdateTime(final ContentResolver cr, final String comp_id) {
    // Stays 0 when the id is missing, the row is absent or the query fails, so callers cannot tell
    // these cases from a stored 0.
    long updateTime = 0;
    Cursor c = null;
    if ((cr != null) && (comp_id != null) && (comp_id.length() > 0)) {
      try {
        Uri comp_uri = getCompUri(comp_id);
        c = cr.query(comp_uri, new String[] { "updateTime" }, null, null, null);
        // Only the first row is read; the projection has a single column, so index 0 is
        // updateTime.
        if ((c != null) && (c.getCount() > 0)) {
          c.moveToFirst();
          updateTime = c.getLong(0);
        }
      } catch (Exception e) {
        Log.e("DataHelper", e.toString());
      } finally {
        if (c != null) {
          try {
            c.close();
          } catch (Exception e) {
            Log.e("DataHelper", e.toString());
          }
        }
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr);
    }
    return updateTime;
  }

  /**
   * Builds dataUri/file/<id>, encoding the id with CacheFile.urlEncode instead of the URLEncoder
   * that the comp and item URIs use.
   */
  public static Uri getFileUri(final String componentId) {
    Uri uri = ContentUris2.dataUri;
    uri = Uri.withAppendedPath(uri, "file");
    return Uri.withAppendedPath(uri, CacheFile.urlEncode(componentId));
  }

  /**
   * Directory of the sns icon files, built from ReaderConfig's dataRoot rather than from the
   * dataRoot field above; a root of /r gives /r/sns/icon.
   */
  private static String getSnsIconDir(Context context) {
    ReaderConfig config = ReaderConfig.getInstance(context);

    StringBuilder filePath = new StringBuilder();
    filePath.append(config.dataRoot).append("/sns/icon");

    return filePath.toString();
  }

  public static File[] listIconFiles(Context context) {
    String dstPath = getSnsIconDir(context);
    File dstFolder = new File(dstPath);

    // listFiles returns null when the directory does not exist or cannot be read, so callers must
    // handle a null array.
    return dstFolder.listFiles();
  }

  /**
   * Returns dataUri/comp for a null or empty id, which the code uses as the collection URI, or
   * dataUri/comp/<encoded id> for a single row.
   */
  public static Uri getCompUri(String compId) {
    Uri uri = Uri.withAppendedPath(ContentUris2.dataUri, "comp");

    if ((compId != null && compId.length() > 0)) {
      // Uri.withAppendedPath treats its argument as an already encoded segment, so the id is
      // URL-encoded first; a slash inside an id then stays inside one segment instead of splitting
      // the path.
      uri = Uri.withAppendedPath(uri, URLEncoder.encode(compId));
    }

    return uri;
  }

  /**
   * Nests items under a component as dataUri/comp/<comp>/item, plus /<item> when an item id is
   * given; a null comp id gives dataUri/comp/item.
   */
  public static Uri getItemUri(final String compId, final String itemId) {
    Uri uri = getCompUri(compId);
    uri = Uri.withAppendedPath(uri, "item");

    if ((itemId != null) && (itemId.length() > 0)) {
      uri = Uri.withAppendedPath(uri, URLEncoder.encode(itemId));
    }

    return uri;
  }

  public static Uri getTxtUri(final String compId, final String fileId, int pageNo) {
    Uri uri = getItemUri(compId, fileId);

    String sAdd = "txt";
    if (pageNo >= 0) {
      // The slash survives as a separator because withAppendedPath takes encoded input, so the
      // page number becomes its own path segment.
      sAdd += "/" + Integer.toString(pageNo);
    }
    uri = Uri.withAppendedPath(uri, sAdd);

    return uri;
  }

  /**
   * Has the same shape as getTxtUri, with pic and an encoded image id in place of txt and a page;
   * getPicPath builds the matching package path.
   */
  public static Uri getPicUri(final String compId, final String fileId, final String imgFileId) {
    Uri uri = getItemUri(compId, fileId);

    uri = Uri.withAppendedPath(uri, "pic");
    if ((imgFileId != null) && (imgFileId.length() > 0)) {
      uri = Uri.withAppendedPath(uri, URLEncoder.encode(imgFileId));
    }

    return uri;
  }

  /**
   * Reads a picture from the package file and wraps it in a stream. It returns null on bad
   * parameters, on any read failure, or when the stored bytes are empty or all zero.
   */
  public static InputStream getPicStream(final ContentResolver cr, final String compId,
      final String fileId, final String imgFileId) {
    InputStream input = null;
    if ((cr != null) && (compId != null) && (compId.length() > 0)
        && (fileId != null) && (fileId.length() > 0)
        && (imgFileId != null) && (imgFileId.length() > 0)) {

      try {
        // Must run before pkgFile is used, because pkgFile is null until the first call.
        initPkgFile(cr);

        String path = getPicPath(compId, fileId, imgFileId);
        byte[] buf = pkgFile.readData(path);
        // Empty data makes the stream constructor fail, so the result stays null
        input = new ByteArrayInputStream(hasContent(buf) ? buf : null);
      } catch (Exception e) {
        // NOP
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", compId: " + compId + ", fileId: "
          + fileId + ", imgFileId: " + imgFileId);
    }
    return input;
  }

  /**
   * Treats null, zero-length and all-zero arrays as empty, and a single nonzero byte anywhere, as
   * in {0, 0, 7}, as content. Several methods below repeat this test inline.
   */
  public static boolean hasContent(final byte[] data) {
    if (data == null || data.length <= 0) {
      return false;
    }
    for (byte by : data) {
      if (by != 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Reports whether the package file holds a nonempty, not all-zero icon at /comp/<id>/icon, the
   * path that saveIcon writes and getIconBitmap reads; any exception gives false.
   */
  public static boolean hasIcon(final ContentResolver cr, final String compId) {
    boolean bRet = false;
    if ((cr != null) && (compId != null) && (compId.length() > 0)) {

      try {
        initPkgFile(cr);

        String path = getCompPath(compId) + "/icon";
        byte[] buf = pkgFile.readData(path);

        if (buf != null && buf.length > 0) {
          boolean zero = true;
          for (byte by : buf) {
            if (by != 0) {
              zero = false;
              break;
            }
          }
          if (!zero) {
            bRet = true;
          }
        }
      } catch (Exception e) {
        // NOP
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", compId: " + compId);
    }
    return bRet;
  }

  public static void notifyUriChanged(final ContentResolver cr, final String uri) {

    if ((cr != null) && (uri != null) && uri.length() > 0) {
      try {
        String lowerUri = uri.toLowerCase();
        if (lowerUri.startsWith("content://") || lowerUri.startsWith("file://")) {
          Uri uriObj = Uri.parse(uri);
          if (uriObj != null) {
            cr.notifyChange(uriObj, null);
          }
        } else {
          File f = new File(uri);
          if (f != null) {
            cr.notifyChange(Uri.fromFile(f), null);
          }
        }
      } catch (Exception e) {
        Log.e("DataHelper", "Exception ", e);
      }
    } else {
      Log.e("DataHelper", "notifyUriChanged Invalid param. uri=" + uri + ", cr=" + cr);
    }
  }

  /**
   * Opens the package file once per process. The data root comes from the config store and falls
   * back to a fixed sdcard directory when the value is null or empty. The directory is created if
   * absent, and mreader.pak is opened inside it. Later calls see a non-null pkgFile and return at
   * once, so they do not read the config value again.
   */
  private static void initPkgFile(final ContentResolver cr) {
    if (pkgFile == null) {
      pkgFile = new PkgFile();
      String strDataRoot = ConfigStore.queryValue(cr, "borqs.mReader", "dataRoot");
      if ((strDataRoot != null) && (strDataRoot.length() > 0)) {
        dataRoot = strDataRoot;
      } else {
        dataRoot = "/sdcard/.mreader";
      }
      File dirs = new File(dataRoot);
      if (!dirs.exists()) {
        dirs.mkdirs();
      }
      pkgFile.open(dataRoot + "/mreader.pak", true, 0);
    }
  }

  /**
   * Package path of a component: /comp/<id>, or /comp for a null or empty id. Unlike in
   * getCompUri, the id is not encoded here.
   */
  private static String getCompPath(final String compId) {
    if (compId != null && compId.length() > 0) {
      return "/comp/" + compId;
    }
    return "/comp";
  }

  // Maps a url to a file path below rootDir
  private static String buildUrlCachePath(String url, String rootDir) {
    // The result is rootDir, the encoded host, the encoded directory and the encoded basename,
    // followed by %3F and the encoded query when there is one. A url that URL cannot parse returns
    // null.
    StringBuilder path = new StringBuilder();

    path.append(rootDir);
    URL uri = null;

    try {
      uri = new URL(url);
    } catch (Exception e) {
      Log.e("DataHelper", "Invalid url: " + uri, e);
      return null;
    }
    if (uri == null) {
      Log.e("DataHelper", "Invalid url: " + uri);
      return null;
    }
    // A separator is added only when rootDir lacks one, so /r and /r/ give the same prefix.
    if (!rootDir.endsWith("/")) {
      path.append("/");
    }

    String host = uri.getHost();
    if (host != null) {
      host = CacheFile.urlEncode(host);
      path.append(host);
    }

    String strPath = uri.getPath();
    String basename = null;

    // An empty URL path is treated as the root path, which the branch below turns into the
    // basename "/".
    if (strPath == null || strPath.length() <= 0) {
      strPath = "/";
    }

    if (!strPath.startsWith("/")) {
      path.append("/");
    }

    // Splits the path at its last slash: /a/b.jpg gives directory /a/ and basename b.jpg. A path
    // ending in a slash, such as /a/, keeps its whole directory and uses "/" as the basename,
    // which is then encoded.
    if (!strPath.endsWith("/")) {
      int lastSlash = strPath.lastIndexOf("/");
      if (lastSlash < 0) {
        basename = strPath;
      } else {
        basename = strPath.substring(lastSlash + 1);
        strPath = strPath.substring(0, lastSlash + 1);
      }
    } else {
      basename = "/";
    }

    // The directory part is encoded as a whole, and the encoded slashes, in upper or lower case,
    // are turned back into separators, so each path level becomes a real subdirectory.
    strPath = CacheFile.replaceAllOccurrences(CacheFile.urlEncode(strPath), "%2F", "/");
    strPath = CacheFile.replaceAllOccurrences(strPath, "%2f", "/");
    path.append(strPath);
    if (!strPath.endsWith("/")) {
      path.append("/");
    }
    basename = CacheFile.urlEncode(basename);
    path.append(basename);

    String query = uri.getQuery();
    if (query != null && query.length() > 0) {
      path.append("%3F");
      // restLen is the room left under 255 characters. An encoded query longer than restLen - 4 is
      // replaced by its lowercase hex hashCode of at most 8 characters. With a 200-character
      // prefix, restLen is 55, so any encoded query over 51 characters is hashed.
      int restLen = 255 - path.length();
      query = CacheFile.urlEncode(query);

      if (query.length() > restLen - 4) {
        query = Integer.toHexString(query.hashCode()).toLowerCase();
      }
      path.append(query);
    }

    return path.toString();

  }

  /**
   * Header path of a cached URL: the same path as getCachePath with .hdr appended, so body and
   * header sit side by side. A relative url is first completed with the configured server host.
   */
  public static String getHdrPath(final Context ctx, final String url) {

    ReaderConfig appConfig = ReaderConfig.getInstance(ctx);
    String fullUrl = CacheFile.prependHost(url, appConfig.serverHost);

    return buildUrlCachePath(fullUrl, appConfig.dataRoot + "/cache") + ".hdr";
  }

  public static String getCachePath(final Context ctx, final String url) {
    ReaderConfig appConfig = ReaderConfig.getInstance(ctx);
    String fullUrl = CacheFile.prependHost(url, appConfig.serverHost);

    return buildUrlCachePath(fullUrl, appConfig.dataRoot + "/cache");
  }

  /**
   * Returns a header only when readFromFile succeeds; bad parameters, a failed read or any
   * exception give null.
   */
  public static CachedItemHeader getCacheHeader(final Context ctx, final String url) {
    CachedItemHeader header = null;
    if ((ctx != null) && (url != null) && (url.length() > 0)) {
      try {
        String hdrPath = getHdrPath(ctx, url);
        if ((hdrPath != null) && (hdrPath.length() > 0)) {
          CachedItemHeader h = new CachedItemHeader(hdrPath);
          if (h.readFromFile()) {
            header = h;
          }
        }
      } catch (Exception e) {
        Log.e("DataHelper", "Exception", e);
        header = null;
      }
    } else {
      Log.e("DataHelper", "Invalid param. ctx:" + ctx + ", url:" + url);
    }
    return header;
  }

  /**
   * Turns a content URI into a package path by dropping its first path segment and joining the
   * rest with slashes: segments [s0, comp, c1] give /comp/c1. Fewer than two segments give null.
   * The segments come back decoded from the Uri, so URL-encoded ids in the URI appear in decoded
   * form.
   */
  private static String getUriPath(Uri uri) {
    String path = null;

    if (uri == null) {
      Log.e("DataHelper", "Error param: context or URI");
      return null;
    }

    List<String> parts = uri.getPathSegments();
    if (parts != null && parts.size() > 1) {

      int len = parts.size();
      path = "";

      for (int i = 1; i < len; i++) {
        path += "/" + parts.get(i);
      }
    }

    return path;
  }

  /**
   * Checks only page 1 of the item's text; later pages are not consulted.
   */
  public static boolean hasTxt(final ContentResolver cr, final String compId, final String fileId) {
    boolean bRet = false;
    if ((cr != null) && (compId != null) && (compId.length() > 0)
        && (fileId != null) && (fileId.length() > 0)) {

      try {
        initPkgFile(cr);

        String path = getTxtPath(compId, fileId, 1);
        byte[] buf = pkgFile.readData(path);

        if (buf != null && buf.length > 0) {
          boolean zero = true;
          for (byte by : buf) {
            if (by != 0) {
              zero = false;
              break;
            }
          }
          if (!zero) {
            bRet = true;
          }
        }
      } catch (Exception e) {
        // NOP
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", compId: " + compId + ", fileId: " + fileId);
    }
    return bRet;
  }

  /**
   * Writes content as page 1 of the item's text, then notifies the txt/1 URI so that observers of
   * that page reload. Any failure returns false without logging.
   */
  public static boolean saveTxt(final ContentResolver cr, final String compId, final String fileId,
      final byte[] content) {
    boolean saved = false;
    if ((cr != null) && (compId != null) && (compId.length() > 0)
        && (fileId != null) && (fileId.length() > 0) && (content != null)) {
      try {
        initPkgFile(cr);
        String path = getTxtPath(compId, fileId, 1);
        pkgFile.writeData(path, content, 0);
        cr.notifyChange(getTxtUri(compId, fileId, 1), null);
        saved = true;
      } catch (Exception e) {
        // NOP
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", compId: " + compId + ", fileId: "
          + fileId + ", data: " + content);
    }
    return saved;
  }

  /**
   * True when the package holds nonempty, not all-zero data at the path getUriPath derives from
   * uri; exceptions give false.
   */
  public static boolean hasUriData(final ContentResolver cr, final Uri uri) {
    boolean bRet = false;
    if ((cr != null) && (uri != null)) {
      try {
        initPkgFile(cr);
        String path = getUriPath(uri);
        byte[] buf = pkgFile.readData(path);

        if (buf != null && buf.length > 0) {
          boolean zero = true;
          for (byte by : buf) {
            if (by != 0) {
              zero = false;
              break;
            }
          }
          if (!zero) {
            bRet = true;
          }
        }
      } catch (Exception e) {
        return false;
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", uri: " + uri);
    }
    return bRet;
  }

  /**
   * Returns the package bytes at the path derived from uri, or null when they are absent, empty,
   * all zero or unreadable.
   */
  public static byte[] readUriData(final ContentResolver cr, final Uri uri) {
    byte[] data = null;

    if ((cr != null) && (uri != null)) {
      try {
        initPkgFile(cr);
        String path = getUriPath(uri);
        byte[] buf = pkgFile.readData(path);

        if (buf != null && buf.length > 0) {
          boolean zero = true;
          for (byte by : buf) {
            if (by != 0) {
              zero = false;
              break;
            }
          }
          if (!zero) {
            data = buf;
          }
        }
      } catch (Exception e) {
        return null;
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", uri: " + uri);
    }
    return data;
  }

  /**
   * Follows the same steps as readUriData and returns the buffer from pkgFile.readData under the
   * same conditions.
   */
  public static byte[] readUriDataCopy(final ContentResolver cr, final Uri uri) {
    byte[] data = null;

    if ((cr != null) && (uri != null)) {
      try {
        initPkgFile(cr);
        String path = getUriPath(uri);
        byte[] buf = pkgFile.readData(path);

        if (buf != null && buf.length > 0) {
          boolean zero = true;
          for (byte by : buf) {
            if (by != 0) {
              zero = false;
              break;
            }
          }
          if (!zero) {
            data = buf;
          }
        }
      } catch (Exception e) {
        return null;
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", uri: " + uri);
    }
    return data;
  }

  /**
   * Picture counterpart of hasTxt: all three ids must be nonempty, and the data at getPicPath must
   * be nonempty and not all zero.
   */
  public static boolean hasPic(final ContentResolver cr, final String compId, final String fileId, final String imgFileId) {
    boolean bRet = false;
    if ((cr != null) && (compId != null) && (compId.length() > 0)
        && (fileId != null) && (fileId.length() > 0)
        && (imgFileId != null) && (imgFileId.length() > 0)) {

      try {
        initPkgFile(cr);

        String path = getPicPath(compId, fileId, imgFileId);
        byte[] buf = pkgFile.readData(path);

        if (buf != null && buf.length > 0) {
          boolean zero = true;
          for (byte by : buf) {
            if (by != 0) {
              zero = false;
              break;
            }
          }
          if (!zero) {
            bRet = true;
          }
        }
      } catch (Exception e) {
        // NOP
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", compId: " + compId + ", fileId: "
          + fileId + ", imgFileId: " + imgFileId);
    }
    return bRet;
  }

  private static String getItemPath(final String componentId, final String fileId) {
    StringBuilder sb = new StringBuilder();
    String path = getCompPath(componentId);

    sb.append(path);
    sb.append("/item");

    if ((fileId != null) && (fileId.length() > 0)) {
      sb.append("/");
      sb.append(fileId);
    }

    return sb.toString();
  }

  /**
   * Package-side mirror of getTxtUri: page 2 of file f in component c is /comp/c/item/f/txt/2.
   */
  private static String getTxtPath(final String compId, final String fileId, int pageno) {
    StringBuilder sb = new StringBuilder();
    String path = getItemPath(compId, fileId);
    sb.append(path);
    sb.append("/txt");

    if (pageno >= 0) {
      sb.append("/");
      sb.append(Integer.toString(pageno));
    }

    return sb.toString();
  }

  private static String getPicPath(final String compId, final String fileId, final String picFileId) {
    StringBuilder sb = new StringBuilder();
    String path = getItemPath(compId, fileId);

    sb.append(path);
    sb.append("/pic");

    if ((picFileId != null) && (picFileId.length() > 0)) {
      sb.append("/");
      sb.append(picFileId);
    }

    return sb.toString();

  }

  /**
   * Writes the whole array through a file descriptor that the provider opens in write mode, then
   * notifies observers of uri. Returns false on bad parameters or any exception.
   */
  public static boolean writeUriData(final ContentResolver resolver, final Uri uri, final byte[] content) {
    FileOutputStream fout = null;
    try {
      if (resolver == null || uri == null || content == null) {
        Log.e("DataHelper", "Invalid param. cr: " + resolver + ", uri: " + uri + ", data:" +
            content);
        return false;
      }
      ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w");

      fout = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);

      fout.write(content);
      fout.flush();
      fout.close();
      // Clearing fout after the explicit close stops the finally block from closing it again, and
      // the notify runs only after the data has been written.
      fout = null;
      resolver.notifyChange(uri, null);
    } catch (Exception e) {
      Log.e("DataHelper", "Exception ", e);
      return false;
    } finally {
      try {
        if (fout != null) {
          fout.close();
        }
      } catch (Exception e) {
        // NOP
      }
    }

    return true;
  }

  /**
   * Copies a local file to a content URI, a file URI or a plain path. For the two path cases it
   * prepares the parent directory and removes any file or directory already at the target. It then
   * streams the source in 1024-byte chunks and returns true only if every step, including flush
   * and close, completes.
   */
  public static boolean copyFile(final ContentResolver resolver, final String sourceFile,
      final String targetUri) {
    InputStream fin = null;
    OutputStream fout = null;
    try {
      if (resolver == null || sourceFile == null || sourceFile.length() <= 0
          || targetUri == null || targetUri.length() <= 0) {
        Log.e("DataHelper", "copyFile Invalid param. cr=" + resolver + ", fromPath="
            + sourceFile + ", destUri=" + targetUri);
        return false;
      }

      fin = new FileInputStream(sourceFile);
      if (fin == null) {
        Log.e("DataHelper", "Failed to open inputStream: " + sourceFile + "->" + targetUri);
        return false;
      }

      String lowerUri = targetUri.toLowerCase();
      Uri uri = null;
      String targetFile = null;

      if (lowerUri.startsWith("content://")) {
        uri = Uri.parse(targetUri);
      } else if (lowerUri.startsWith("file://")) {
        uri = Uri.parse(targetUri);
        targetFile = uri.getPath();
      } else {
        targetFile = targetUri;
      }

      if (targetFile != null) {
        File file = new File(targetFile);
        // A target with no slash gives an index of -1, which makes substring throw; the catch then
        // returns false.
        int index = targetFile.lastIndexOf("/");
        String dirPath = targetFile.substring(0, index);
        File d = new File(dirPath);
        // A plain file sitting where the parent directory should be is deleted so that mkdirs can
        // create the directory.
        if (d.exists() && !d.isDirectory()) {
          d.delete();
        }
        d = new File(dirPath + File.separator);
        if (!d.exists()) {
          if (!d.mkdirs()) {
            Log.e("DataHelper", "Can't make dirs, path=" + dirPath);
          }
        }

        File f = new File(targetFile);
        // Any existing target is removed first, and a directory there is deleted recursively,
        // because FileOutputStream cannot open a directory.
        if (f.exists()) {
          if (f.isDirectory()) {
            CommonUtils.deleteDir(targetFile);
          } else {
            f.delete();
          }
        }

        fout = new FileOutputStream(targetFile);
        // The timestamp is set as soon as the output file exists, before any bytes are copied.
        file.setLastModified(System.currentTimeMillis());
      } else {
        ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w");
        fout = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
      }

      // read returns -1 at end of input, and each pass writes exactly the i bytes just read, so a
      // short final chunk is not padded.
      byte[] buf = new byte[1024];
      int i = fin.read(buf);
      while (-1 != i) {
        fout.write(buf, 0, i);
        i = fin.read(buf);
      }
      fin.close();
      fin = null;
      fout.flush();
      fout.close();
      return true;
    } catch (Exception e) {
      Log.e("DataHelper", "Exception copyFile", e);
      return false;
    } finally {
      try {
        if (fin != null) {
          fin.close();
        }
      } catch (Exception e) {
        // NOP
      }
      try {
        if (fout != null) {
          fout.close();
        }
      } catch (Exception e) {
        // NOP
      }
    }

  }

  /**
   * Writes content to a filesystem path after clearing any file or directory at the target and
   * creating parent directories. Any failure is logged and gives false, including a path with no
   * slash, where substring throws.
   */
  public static boolean saveFileByPath(String filePath, byte[] content) {

    FileOutputStream fout = null;
    boolean bRet = false;

    if (filePath != null && content != null) {
      try {
        String path = filePath.substring(0, filePath.lastIndexOf("/"));
        File d = new File(path);
        if (d.exists() && !d.isDirectory()) {
          d.delete();
        }

        File f = new File(filePath);
        if (f.exists()) {
          if (f.isDirectory()) {
            CommonUtils.deleteDir(filePath);
          } else {
            f.delete();
          }
        }

        // Parent directories are created after the old target is removed. A failed mkdirs is only
        // logged, and the write below then fails if the directory is still missing.
        d = new File(path + File.separator);
        if (!d.exists()) {
          if (!d.mkdirs()) {
            Log.e("DataHelper", "Can't make dirs, path=" + path);
          }
        }

        fout = new FileOutputStream(filePath);
        fout.write(content);
        fout.flush();
        fout.close();
        // The modification time is set on the parent directory, not on the file just written.
        d.setLastModified(System.currentTimeMillis());
        bRet = true;

      } catch (Exception e) {
        Log.e("DataHelper", "Exception ", e);
      } finally {
        try {
          if (fout != null) {
            fout.close();
          }
          fout = null;
        } catch (Exception e) {
          // NOP
        }
      }
    } else {
      Log.e("DataHelper", "Invalid param. filePath: " + filePath + ", content: " + content);
    }

    return bRet;
  }

  /**
   * Writes content into the package file at the path derived from uri, then notifies observers of
   * uri; failures return false without logging.
   */
  public static boolean saveUriData(final ContentResolver cr, final Uri uri, final byte[] content) {
    boolean saved = false;

    if ((cr != null) && (uri != null) && (content != null)) {
      try {
        initPkgFile(cr);
        String path = getUriPath(uri);
        pkgFile.writeData(path, content, 0);
        cr.notifyChange(uri, null);
        saved = true;
      } catch (Exception e) {
        // NOP
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", uri: " + uri + ", data:" + content);
    }

    return saved;

  }

  /**
   * Stores an icon at /comp/<id>/icon and notifies the component URI, so observers of that row see
   * the icon change.
   */
  public static boolean saveIcon(final ContentResolver cr, final String compId, final byte[] content) {
    boolean rv = false;
    if ((cr != null) && (compId != null && compId.length() > 0) && (content != null)) {
      try {
        initPkgFile(cr);
        String path = getCompPath(compId) + "/icon";
        pkgFile.writeData(path, content, 0);
        cr.notifyChange(getCompUri(compId), null);
        rv = true;
      } catch (Exception e) {
        // NOP
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", compId: " + compId + ", data: " + content);
    }

    return rv;

  }

  /**
   * Inserts or updates one sns row keyed by sns_id: the query decides which, and both use the same
   * values, with updateTime stored as modify_time. A null cursor or a null snsInfo throws inside
   * the try and is only logged.
   */
  public static void saveSns(final ContentResolver cr, final SnsShareInfo snsInfo, long updateTime) {
    Uri uri = Uri.withAppendedPath(ContentUris2.dataUri, "sns");
    Cursor c = null;
    try {
      String where = "sns_id=?";
      String[] whereArgs = new String[] { String.valueOf(snsInfo.snsId) };

      c = cr.query(uri, new String[] { "sns_id" }, where, whereArgs, null);
      ContentValues values = new ContentValues();

      values.put("sns_id", snsInfo.snsId);
      values.put("name", snsInfo.name);
      values.put("icon", snsInfo.icon);
      values.put("modify_time", updateTime);
      values.put("en_name", snsInfo.enName);

      if (c.getCount() > 0) {
        cr.update(uri, values, where, whereArgs);
      } else {
        cr.insert(uri, values);
      }
    } catch (Exception e) {
      Log.e("DataHelper", "Error: " + e);
    } finally {
      if (c != null) {
        c.close();
      }
    }
  }

  /**
   * Updates the row at the component URI with the values built from comp; it returns true only
   * when at least one row changed, so a missing row gives false.
   */
  public static boolean updateComp(final ContentResolver cr, final Component comp) {
    if ((cr != null) && (comp != null)
        && ((comp.componentId != null) && (comp.componentId.length() > 0))) {

      Uri uri = getCompUri(comp.componentId);
      int rows = cr.update(uri, Component.toContentValues(comp), null, null);
      return rows > 0;
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", comp: " + comp);
      return false;
    }
  }

  /**
   * Insert a component by using the specified content resolver and the new
   * component to be inseted.
   * 
   * @param cr
   *          the content resolver to access the repository.
   * @param comp
   *          the new component to be inserted.
   * @return true if the component is inserted successfully; otherwise false.
   */
  public static boolean insertComp(final ContentResolver cr, final Component comp) {
    if ((cr != null) && (comp != null)
        && ((comp.componentId != null) && (comp.componentId.length() > 0))) {
      // The insert goes to the collection URI rather than a row URI, and a non-null returned URI
      // counts as success.
      Uri uri = getCompUri(null);
      Uri cu = cr.insert(uri, Component.toContentValues(comp));
      return cu != null;
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", comp: " + comp);
      return false;
    }
  }

  /**
   * Removes a component from history. An enabled component (status 1) keeps its row and has only
   * its history cleared, while any other component loses its package files and its row.
   */
  public static void removeHistory(final ContentResolver cr, final String componentId) {
    if ((cr == null) || (componentId == null) || (componentId.length() <= 0)) {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", compId: " + componentId);
      return;
    }

    Cursor c = null;
    Uri compUri = null;
    try {
      compUri = getCompUri(componentId);
      ArrayList<Uri> urisForDeleting = new ArrayList<Uri>();

      c = cr.query(compUri, null, null, null, null);
      if (c != null) {
        if (c.getCount() > 0) {
          c.moveToFirst();
          int indexOfStatus = c.getColumnIndexOrThrow("status");
          int status = c.getInt(indexOfStatus);
          // status 1 means the component is still enabled, so its data stays and only the history
          // flag changes.
          if (status == 1) {
            ContentValues v = new ContentValues(1);
            v.put("history", "0");
            cr.update(compUri, v, null, null);
          } else {
            urisForDeleting.add(compUri);
          }
        }
        c.close();
        c = null;
      }

      // The list holds at most the one URI added above. Files are deleted before the row because
      // deleteCompFiles queries that row for its component id, and the package file is flushed
      // between the two steps.
      for (int i = 0; i < urisForDeleting.size(); i++) {
        deleteCompFiles(cr, urisForDeleting.get(i));
        initPkgFile(cr);
        pkgFile.flush();
        cr.delete(compUri, null, null);
      }
    } catch (Exception e) {
      Log.e("DataHelper", "Exception", e);
    } finally {
      if ((c != null) && (!c.isClosed())) {
        c.close();
        c = null;
      }
    }
  }

  /**
   * Sets the sync method and time of the given ids, clears push_flag and sets next_push_time to
   * -1. The selection gets one placeholder per id, so three ids give component_id in(?,?,?). An
   * empty array makes substring throw, which is logged and leaves all rows unchanged.
   */
  public static void resetSyncState(final ContentResolver cr, final String[] compIds,
      final int clientSyncMethod, final String clientSyncTime, final int pushInterval,
      final int pushRange) {
    try {
      Uri uri = getCompUri(null);
      ContentValues values = new ContentValues(2);
      values.put("client_sync_method", clientSyncMethod);
      values.put("client_sync_time", clientSyncTime);
      values.put("next_push_time", -1);
      values.put("push_flag", 0);

      String filter = "";
      String[] args = new String[compIds.length];
      for (int i = 0; i < compIds.length; i++) {
        filter += "?,";
        args[i] = String.valueOf(compIds[i]);
      }
      filter = filter.substring(0, filter.length() - 1);
      cr.update(uri, values, "component_id in(" + filter + ")", args);
    } catch (Exception e) {
      Log.e("DataHelper", "Exception", e);
    }
  }

  /**
   * Clears push_flag on every component row by updating the collection URI with no selection.
   */
  public static void resetPushFlags(final ContentResolver cr) {
    try {
      Uri uri = getCompUri(null);
      ContentValues cv = new ContentValues(1);
      cv.put("push_flag", 0);
      cr.update(uri, cv, null, null);
      Log.d("DataHelper", "Reset push flag to 0");
    } catch (Exception e) {
      Log.e("DataHelper", "Exception", e);
    }
  }

  /**
   * Marks the listed component ids for push, using the same placeholder list as resetSyncState.
   * Each element is cast to String, so a non-String element throws and the update is skipped after
   * logging.
   */
  public static void setPushFlags(final ContentResolver cr, final List compIds) {
    try {
      Uri uri = getCompUri(null);
      ContentValues cv = new ContentValues(1);
      cv.put("push_flag", 1);

      String filter = "";
      String[] args = new String[compIds.size()];
      for (int i = 0; i < compIds.size(); i++) {
        filter += "?,";
        args[i] = String.valueOf((String) compIds.get(i));
      }
      filter = filter.substring(0, filter.length() - 1);
      cr.update(uri, cv, "component_id in(" + filter + ")", args);
    } catch (Exception e) {
      Log.e("DataHelper", "Exception", e);
    }
  }

  /**
   * Stores time as next_push_time on one row; a null or empty compId gives the collection URI and
   * so updates every row.
   */
  public static void updatePushTime(final ContentResolver cr, final String compId, final int time) {
    try {
      Uri uri = getCompUri(compId);

      ContentValues cv = new ContentValues(1);
      cv.put("next_push_time", time);

      cr.update(uri, cv, null, null);
    } catch (Exception e) {
      Log.e("DataHelper", "Exception", e);
    }
  }

  /**
   * Writes status 1 for enabled and 0 otherwise; the queries for enabled components below select
   * on status=1.
   */
  public static void setCompStatus(final ContentResolver cr, final String compId, boolean enabled) {
    if ((cr == null) || (compId == null) || (compId.length() <= 0)) {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", compId: " + compId);
      return;
    }

    try {
      Uri uri = getCompUri(compId);

      ContentValues v = new ContentValues(1);
      v.put("status", enabled ? 1 : 0);
      cr.update(uri, v, null, null);
      Log.e("DataHelper", "update comp status!");
    } catch (Exception e) {
      Log.e("DataHelper", "Exception", e);
    }
  }

  /**
   * Deletes a component unconditionally, in this order: its item data in the package file, a
   * flush, the row, and then a change notification on the collection URI so that component lists
   * refresh.
   */
  public static void deleteComp(final ContentResolver cr, final String compId) {
    if ((cr == null) || (compId == null) || (compId.length() <= 0)) {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", compId: " + compId);
      return;
    }

    try {
      Uri compUri = getCompUri(compId);
      deleteCompFiles(cr, compUri);
      initPkgFile(cr);
      pkgFile.flush();
      cr.delete(compUri, null, null);
      cr.notifyChange(getCompUri(null), null);
    } catch (Exception e) {
      Log.e("DataHelper", "Exception", e);
    }
  }

  /**
   * Counterpart of removeHistory with the two flags swapped. A component still in history (history
   * 1) is only disabled, with status written as the string "0". Any other component loses its
   * files and its row, in the same order as in deleteComp.
   */
  public static void removeComp(final ContentResolver cr, final String compId) {
    if ((cr == null) || (compId == null) || (compId.length() <= 0)) {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", compId: " + compId);
      return;
    }

    Cursor c = null;
    Uri compUri = null;
    try {
      compUri = getCompUri(compId);
      ArrayList<Uri> urisForDeleting = new ArrayList<Uri>();

      c = cr.query(compUri, null, null, null, null);
      if (c != null) {
        if (c.getCount() > 0) {
          c.moveToFirst();
          int indexOfHistory = c.getColumnIndexOrThrow("history");
          int history = c.getInt(indexOfHistory);
          // history 1 means the component is kept for history, so it is disabled but its data
          // stays.
          if (history == 1) {
            ContentValues v = new ContentValues(1);
            v.put("status", "0");
            cr.update(compUri, v, null, null);
          } else {
            urisForDeleting.add(compUri);
          }
        }
        c.close();
        c = null;
      }

      for (int i = 0; i < urisForDeleting.size(); i++) {
        deleteCompFiles(cr, urisForDeleting.get(i));
        initPkgFile(cr);
        pkgFile.flush();
        cr.delete(compUri, null, null);
      }
    } catch (Exception e) {
      Log.e("DataHelper", "Exception", e);
    } finally {
      if ((c != null) && (!c.isClosed())) {
        c.close();
        c = null;
      }
    }
  }

  /**
   * Sets or clears history; getHistoryComps selects the rows with history=1.
   */
  public static void markHistory(final ContentResolver cr, final String compId, boolean history) {
    if ((cr == null) || (compId == null) || (compId.length() <= 0)) {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", compId: " + compId);
      return;
    }

    try {
      Uri uri = getCompUri(compId);
      ContentValues v = new ContentValues(1);
      v.put("history", history ? 1 : 0);
      cr.update(uri, v, null, null);
    } catch (Exception e) {
      Log.e("DataHelper", "Exception", e);
    }
  }

  /**
   * Sets read_flag to 1 on the item row of fileId.
   */
  public static void markTxtRead(final ContentResolver cr, final String compId, final String fileId, boolean newItem) {
    if ((cr == null) || (compId == null) || (compId.length() <= 0)
        || (fileId == null) || (fileId.length() <= 0)) {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", compId: " + compId + ", fileId: "
          + fileId);
      return;
    }

    try {
      Uri itemUri = getItemUri(compId, fileId);
      ContentValues v = new ContentValues(1);
      v.put("read_flag", 1);
      cr.update(itemUri, v, null, null);
    } catch (Exception e) {
      Log.e("DataHelper", "Exception", e);
    }
  }

  /**
   * Sets read_flag and stamps last_read_time with the current time in milliseconds, the column
   * that getHistoryComps sorts by.
   */
  public static void markCompRead(final ContentResolver cr, final String compId, boolean newItem) {
    if ((cr == null) || (compId == null) || (compId.length() <= 0)) {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", compId: " + compId);
      return;
    }

    try {
      Uri compUri = getCompUri(compId);

      ContentValues v = new ContentValues(1);
      v.put("read_flag", 1);
      v.put("last_read_time", System.currentTimeMillis());
      cr.update(compUri, v, null, null);
    } catch (Exception e) {
      Log.e("DataHelper", "Exception", e);
    }
  }

  /**
   * Finds the component id stored in the row at compUri, then deletes package data for each item
   * that getCompFiles lists, and returns how many items it processed. A failure while deleting
   * resets the count to 0. A component with no items makes getCompFiles return null, so iterating
   * that throws and the count is also 0.
   */
  private static int deleteCompFiles(final ContentResolver cr, Uri compUri) {
    int count = 0;

    if (compUri == null) {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", uri: " + compUri);
      return 0;
    }

    Cursor c = null;
    String compId = null;

    try {
      c = cr.query(compUri, null, null, null, null);
      // An empty or null cursor makes these calls throw; compId then stays null and nothing is
      // deleted.
      c.moveToFirst();
      int colIndex = c.getColumnIndexOrThrow("component_id");
      compId = c.getString(colIndex);
    } catch (Exception e) {
      Log.e("DataHelper", e.toString());
    } finally {
      if ((c != null) && (!c.isClosed())) {
        try {
          c.close();
          c = null;
        } catch (Exception e) {
          // NOP
        }
      }
    }

    // Without an id, no item list can be looked up and the count stays 0.
    if ((compId != null) && (compId.length() > 0)) {
      try {
        ArrayList<FileItem> files = getCompFiles(cr, compId);
        for (FileItem file: files) {
          deleteFileData(cr, file);
          count += 1;
        }
      } catch (Exception e) {
        count = 0;
      }
    } else {
      Log.e("DataHelper", "@@ comp id is null");
    }

    return count;
  }

  /**
   * Removes an item's pictures and text pages from the package file; the item row itself is left
   * in place.
   */
  public static void deleteFileData(final ContentResolver cr, final FileItem fi) {
    if ((cr == null) || (fi == null)) {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", fi: " + fi);
      return;
    }
    try {
      if (fi.imageFlag) {
        // When imageNum is 0, the picture count falls back to the size of picList; names come from
        // CacheFile.buildCacheFileName for the 1-based indexes 1 through imgCount.
        int imgCount = fi.imageNum;
        if (imgCount == 0) {
          imgCount = fi.picList.size();
        }
        for (int i = 0; i < imgCount; i++) {
          String imgFile = CacheFile.buildCacheFileName(fi.itemId, i + 1, "jpg");
          String compId = fi.componentId;
          String fileId = fi.itemId;
          if ((compId != null) && (compId.length() > 0)
              && (fileId != null) && (fileId.length() > 0)
              && (imgFile != null) && (imgFile.length() > 0)) {
            initPkgFile(cr);
            String path = getPicPath(compId, fileId, imgFile);
            pkgFile.delData(path, false);
          } else {
            Log.e("DataHelper", "Invalid cr: " + cr + ", compId: " + compId + ", fileId: "
                + fileId + ", imgFileId: " + imgFile);
          }
        }
      }

      // A pageNum of 0 is treated as one page. Pages are deleted from the highest down, so a
      // pageNum of 3 removes txt/3, txt/2 and then txt/1.
      int pageNo = 1;
      if (fi.pageNum != 0) {
        pageNo = fi.pageNum;
      }
      for (; pageNo != 0; pageNo--) {
        String txtPath = getTxtPath(fi.componentId, fi.itemId, pageNo);
        if (txtPath == null) {
          Log.e("DataHelper", "Invalid param. cr: " + cr + ", path: " + txtPath);
          continue;
        }

        initPkgFile(cr);
        pkgFile.delData(txtPath, false);
      }

    } catch (Exception e) {
      // NOP
    }
  }

  /**
   * Reads every item row of a component into FileItems. It returns null for bad parameters, when
   * there are no rows, or on any exception, rather than an empty list.
   */
  public static ArrayList getCompFiles(final ContentResolver cr, final String compId) {
    ArrayList<FileItem> files = null;
    Cursor c = null;
    if ((cr != null) && (compId != null) && (compId.length() > 0)) {
      try {
        Uri uri = getItemUri(compId, null);
        c = cr.query(uri, null, null, null, null);
        if ((c != null)) {
          // The do-while after moveToFirst is valid only because the count check guarantees a
          // first row; rows that fromCursor rejects are skipped.
          if (c.getCount() > 0) {
            files = new ArrayList<FileItem>(150);
            c.moveToFirst();

            do {
              FileItem fi = FileItem.fromCursor(c);
              if (fi != null) {
                files.add(fi);
              }
            } while (c.moveToNext());
          }
        }
      } catch (Exception e) {
        Log.e("DataHelper", "Exception", e);
        files = null;
      } finally {
        if (c != null) {
          c.close();
          c = null;
        }
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", compId: " + compId);
    }
    return files;
  }

  /**
   * Reads the first row at the item URI; the result is null for bad parameters, when there is no
   * row, or on an exception.
   */
  public static FileItem getFileInfo(final ContentResolver cr, final String compId, final String fileId) {
    FileItem fileInfo = null;
    if ((cr != null) && (compId != null) && (compId.length() > 0)
        && (fileId != null) && (fileId.length() > 0)) {
      try {
        Cursor c = cr.query(getItemUri(compId, fileId), null, null, null, null);
        if (c != null) {
          if (c.getCount() > 0) {
            c.moveToFirst();
            fileInfo = FileItem.fromCursor(c);
          }
          c.close();
        }
      } catch (Exception e) {
        Log.e("DataHelper", "Exception", e);
        fileInfo = null;
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", compId: " + compId + ", fileId: "
          + fileId);
    }
    return fileInfo;
  }

  /**
   * Builds a Component field by field from the first row. The databaseUrl column fills urlPattern,
   * and the flag columns become true only when they equal 1. A missing column makes
   * getColumnIndexOrThrow throw, which gives null.
   */
  public static Component getComp(final ContentResolver cr, final String compId) {
    Component comp = null;
    Cursor c = null;

    if ((cr != null) && (compId != null) && (compId.length() > 0)) {
      try {
        Uri uri = getCompUri(compId);
        c = cr.query(uri, null, null, null, null);
        if ((c != null) && (c.getCount() > 0)) {
          c.moveToFirst();
          comp = new Component();
          comp.componentId = c.getString(c.getColumnIndexOrThrow("component_id"));
          comp.title = c.getString(c.getColumnIndexOrThrow("title"));
          comp.url = c.getString(c.getColumnIndexOrThrow("url"));
          comp.urlPattern = c.getString(c.getColumnIndexOrThrow("databaseUrl"));
          comp.time = c.getString(c.getColumnIndexOrThrow("time"));
          comp.version = c.getString(c.getColumnIndexOrThrow("version"));
          comp.description = c.getString(c.getColumnIndexOrThrow("description"));
          comp.author = c.getString(c.getColumnIndexOrThrow("author"));
          comp.category = c.getString(c.getColumnIndexOrThrow("category"));
          comp.iconUrl = c.getString(c.getColumnIndexOrThrow("icon_url"));
          comp.status = c.getInt(c.getColumnIndexOrThrow("status"));
          comp.position = c.getInt(c.getColumnIndexOrThrow("position"));
          comp.readFlag = 1 == c.getInt(c.getColumnIndexOrThrow("read_flag"));
          comp.imageComponent = 1 == c.getInt(c.getColumnIndexOrThrow("img_comp_flag"));
          comp.clientSyncMethod = c.getInt(c.getColumnIndexOrThrow("client_sync_method"));
          comp.clientSyncTime = c.getString(c.getColumnIndexOrThrow("client_sync_time"));
          comp.history = c.getInt(c.getColumnIndexOrThrow("history"));
          comp.updateTime = c.getLong(c.getColumnIndexOrThrow("updateTime"));
        }
      } catch (Exception e) {
        Log.e("DataHelper", "Exception", e);
        comp = null;
      } finally {
        if (c != null) {
          try {
            c.close();
          } catch (Exception e) {
            Log.e("DataHelper", e.toString());
          }
        }
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", compId: " + compId);
    }
    return comp;
  }

  /**
   * Lists a component's items using only FileTitleItem.COLUMNS; the result is null instead of an
   * empty list when there are no rows or on error.
   */
  public static ArrayList getItems(final ContentResolver resolver, final String compId) {
    ArrayList<FileTitleItem> items = null;
    Cursor c = null;
    if ((resolver != null) && (compId != null) && (compId.length() > 0)) {
      try {
        Uri artUri = getItemUri(compId, null);
        c = resolver.query(artUri, FileTitleItem.COLUMNS, null, null, "");
        if (c != null) {
          if (c.getCount() > 0) {
            items = new ArrayList<FileTitleItem>(30);
            c.moveToFirst();
            do {
              FileTitleItem item = FileTitleItem.fromCursor(c);
              if (item != null) {
                items.add(item);
              }
            } while (c.moveToNext());
          }
        }
      } catch (Exception e) {
        Log.e("DataHelper", "Exception", e);
        items = null;
      } finally {
        if (c != null) {
          c.close();
          c = null;
        }
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + resolver + ", compId: " + compId);
    }
    return items;
  }

  /**
   * Returns all components in ascending position order; the list is null when there are no rows or
   * on failure.
   */
  public static ArrayList getAllComps(final ContentResolver cr) {
    Cursor c = null;
    ArrayList<CompTitleItem> allComps = null;
    if ((cr != null)) {
      Uri compUri = getCompUri(null);
      StringBuffer sb = new StringBuffer(50);
      sb.append("position").append(" ASC");

      try {
        c = cr.query(compUri, CompTitleItem.COLUMNS, null, null, sb.toString());
        if (c != null) {
          if (c.getCount() > 0) {
            allComps = new ArrayList<CompTitleItem>(150);
            c.moveToFirst();
            do {
              CompTitleItem item = CompTitleItem.fromCursor(c);
              if (item != null) {
                allComps.add(item);
              }
            } while (c.moveToNext());
          }
        }
      } catch (Exception e) {
        Log.e("DataHelper", "Exception", e);
        allComps = null;
      } finally {
        if (c != null) {
          c.close();
          c = null;
        }
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr);
    }
    return allComps;
  }

  /**
   * Like getAllComps, but limited to rows with status=1.
   */
  public static ArrayList getEnabledComps(final ContentResolver cr) {
    Cursor c = null;
    ArrayList<CompTitleItem> curComps = null;
    if ((cr != null)) {
      Uri compUri = getCompUri(null);
      String selection = "status=1";
      StringBuffer sb = new StringBuffer(50);
      sb.append("position").append(" ASC");

      try {
        c = cr.query(compUri, CompTitleItem.COLUMNS, selection, null, sb.toString());
        if (c != null) {
          if (c.getCount() > 0) {
            curComps = new ArrayList<CompTitleItem>(30);
            c.moveToFirst();
            do {
              CompTitleItem item = CompTitleItem.fromCursor(c);
              if (item != null) {
                curComps.add(item);
              }
            } while (c.moveToNext());
          }
        }
      } catch (Exception e) {
        Log.e("DataHelper", "Exception", e);
        curComps = null;
      } finally {
        if (c != null) {
          c.close();
          c = null;
        }
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr);
    }
    return curComps;
  }

  /**
   * Returns the ids of components with status 1 in provider order, skipping null ids; null when
   * none match.
   */
  public static List getEnabledCompIds(final ContentResolver cr) {
    List comps = null;
    Cursor c = null;
    if ((cr != null)) {
      Uri uri = getCompUri(null);
      String componentID = "component_id";

      String selection = "status=1";
      try {
        c = cr.query(uri, new String[] { componentID }, selection, null, null);
        if (c != null) {
          if (c.getCount() > 0) {
            comps = new ArrayList<String>(30);
            c.moveToFirst();
            do {
              int indexOfCompId = c.getColumnIndexOrThrow(componentID);
              String comp = c.getString(indexOfCompId);
              if (comp != null) {
                comps.add(comp);
              }
            } while (c.moveToNext());
          }
        }
      } catch (Exception e) {
        Log.e("DataHelper", "Exception", e);
        comps = null;
      } finally {
        if (c != null) {
          c.close();
          c = null;
        }
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr);
    }

    return comps;
  }

  /**
   * Returns enabled components as PushTitleItems ordered by position, or null when none match or
   * on error.
   */
  public static ArrayList getEnabledChannels(final ContentResolver cr) {
    ArrayList<PushTitleItem> curComps = null;
    if ((cr != null)) {
      Cursor c = null;
      Uri compUri = getCompUri(null);
      String selection = "status=1";
      StringBuffer sb = new StringBuffer(50);
      sb.append("position").append(" ASC");
      try {
        c = cr.query(compUri, PushTitleItem.COLUMNS, selection, null, sb.toString());
        if (c != null) {
          if (c.getCount() > 0) {
            curComps = new ArrayList<PushTitleItem>(30);
            c.moveToFirst();
            do {
              PushTitleItem item = PushTitleItem.fromCursor(c);
              if (item != null) {
                curComps.add(item);
              }
            } while (c.moveToNext());
          }
          c.close();
        }
      } catch (Exception e) {
        Log.e("DataHelper", "Exception", e);
        curComps = null;
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr);
    }
    return curComps;
  }

  /**
   * Returns components with history=1, most recently read first by last_read_time.
   */
  public static ArrayList getHistoryComps(final ContentResolver cr) {
    ArrayList<CompTitleItem> curComps = null;
    if ((cr != null)) {
      Cursor c = null;
      Uri compUri = getCompUri(null);
      String wheresel = "history=1";

      StringBuffer sb = new StringBuffer(50);
      sb.append("last_read_time").append(" DESC");

      try {
        c = cr.query(compUri, CompTitleItem.COLUMNS, wheresel, null, sb.toString());
        if (c != null) {
          if (c.getCount() > 0) {
            curComps = new ArrayList<CompTitleItem>(30);
            c.moveToFirst();
            do {
              CompTitleItem item = CompTitleItem.fromCursor(c);
              if (item != null) {
                curComps.add(item);
              }
            } while (c.moveToNext());
          }
          c.close();
        }
      } catch (Exception e) {
        Log.e("DataHelper", "Exception", e);
        curComps = null;
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr);
    }

    return curComps;
  }

  /**
   * Returns push info for every enabled component, in provider order.
   */
  public static ArrayList getStatusComps(final ContentResolver cr) {
    Cursor c = null;
    ArrayList<PushInfoItem> stateComps = null;
    if ((cr == null)) {
      Log.e("DataHelper", "Invalid param. cr: " + cr);
    } else {
      try {
        Uri compUri = getCompUri(null);
        String selection = "status=1";

        c = cr.query(compUri, PushInfoItem.COLUMNS, selection, null, null);
        if (c != null) {
          if (c.getCount() > 0) {
            stateComps = new ArrayList<PushInfoItem>(30);
            c.moveToFirst();
            do {
              PushInfoItem item = PushInfoItem.fromCursor(c);
              if (item != null) {
                stateComps.add(item);
              }
            } while (c.moveToNext());
          }
          c.close();
        }
      } catch (Exception e) {
        Log.e("DataHelper", "Exception", e);
        stateComps = null;
      }
    }

    return stateComps;
  }

  /**
   * Returns push info for the components whose push_flag is 1, as set by setPushFlags and cleared
   * by resetPushFlags.
   */
  public static ArrayList getPushComps(final ContentResolver resolver) {
    Cursor c = null;
    ArrayList<PushInfoItem> pushInfoItems = null;
    if ((resolver == null)) {
      Log.e("DataHelper", "Invalid param. cr: " + resolver);
    } else {
      try {
        Uri compUri = getCompUri(null);
        String selection = "push_flag=1";

        c = resolver.query(compUri, PushInfoItem.COLUMNS, selection, null, null);
        if (c != null) {
          if (c.getCount() > 0) {
            pushInfoItems = new ArrayList<PushInfoItem>(30);
            c.moveToFirst();
            do {
              PushInfoItem item = PushInfoItem.fromCursor(c);
              if (item != null) {
                pushInfoItems.add(item);
              }
            } while (c.moveToNext());
          }
          c.close();
        }
      } catch (Exception e) {
        Log.e("DataHelper", "Exception", e);
        pushInfoItems = null;
      }
    }

    return pushInfoItems;
  }

  /**
   * Insert file info into repository.
   * 
   * @param cr
   *          the content resolver to access repository.
   * @param fileInfo
   *          the new file info to be inserted into repository.
   * @return true if succeed to insert file info; otherwise false.
   */
  public static boolean insertFileInfo(final ContentResolver cr, final FileItem fileInfo) {
    if ((cr != null) && (fileInfo != null)
        && (fileInfo.componentId != null) && (fileInfo.componentId.length() > 0)
        && (fileInfo.itemId != null) && (fileInfo.itemId.length() > 0)) {

      // The insert targets the component's item collection, and both ids must be nonempty before
      // it runs.
      Uri uri = getItemUri(fileInfo.componentId, null);
      ContentValues contentValues = FileItem.toContentValues(fileInfo);
      Uri u = cr.insert(uri, contentValues);
      return u != null;
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", fi: " + fileInfo);
      return false;
    }
  }

  /**
   * Update file info into repository.
   * 
   * @param cr
   *          the content resolver to access repository.
   * @param fileInfo
   *          the file info to be updated into repository.
   * @return true if succeed to update file info; otherwise false.
   */
  public static boolean updateFileInfo(final ContentResolver cr, final FileItem fileInfo) {
    if ((cr != null) && (fileInfo != null)
        && (fileInfo.componentId != null) && (fileInfo.componentId.length() > 0)
        && (fileInfo.itemId != null) && (fileInfo.itemId.length() > 0)) {
      try {
        // Updates the single item row; false when no row matched or the update threw.
        Uri uri = getItemUri(fileInfo.componentId, fileInfo.itemId);
        ContentValues contentValues = FileItem.toContentValues(fileInfo);
        return cr.update(uri, contentValues, null, null) > 0;
      } catch (Exception e) {
        Log.e("DataHelper", "Exception", e);
        return false;
      }
    } else {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", fi: " + fileInfo);
      return false;
    }
  }

  /**
   * Collects every sns_id in provider order; the result is null when the table is empty or cr is
   * null.
   */
  public static ArrayList getSnsIds(final ContentResolver cr) {
    ArrayList<String> snsIds = null;
    if ((cr == null)) {
      Log.e("DataHelper", "Invalid param. cr: " + cr);
    } else {
      Uri uri = Uri.withAppendedPath(ContentUris2.dataUri, "sns");
      Cursor c = cr.query(uri, new String[] { "sns_id" }, null, null, null);
      if (c != null) {
        try {
          // moveToFirst returns false on an empty cursor, which leaves snsIds null.
          if (c.moveToFirst()) {
            snsIds = new ArrayList<String>(10);
            do {
              int indexOfSnsId = c.getColumnIndexOrThrow("sns_id");
              snsIds.add(c.getString(indexOfSnsId));
            } while (c.moveToNext());
          }
        } catch (Exception e) {
          Log.e("DataHelper", "Error: " + e);
        } finally {
          c.close();
        }
      }
    }
    return snsIds;
  }

  /**
   * Reads PushInfo from the first row at getCompUri(compId); a null or empty compId gives the
   * collection URI, so the first component row is read.
   */
  public static PushInfo getComponentInfo(final ContentResolver resolver, final String compId) {
    Cursor c = null;
    PushInfo pushInfo = null;
    if ((resolver == null)) {
      Log.e("DataHelper", "Invalid param. cr: " + resolver);
    } else {
      try {
        Uri uri = getCompUri(compId);
        c = resolver.query(uri, PushInfo.COLUMNS, null, null, null);
        if (c != null) {
          if (c.getCount() > 0) {
            c.moveToFirst();
            pushInfo = PushInfo.fromCursor(c);
          }
          c.close();
        }
      } catch (Exception e) {
        Log.e("DataHelper", "Exception", e);
      }
    }

    return pushInfo;
  }

  /**
   * Reads the sns rows into SnsShareInfo objects and reorders them with sortSnsByOrder.
   */
  public static ArrayList getSnsList(final ContentResolver cr, final String userId) {
    ArrayList<SnsShareInfo> shareInfos = null;
    if ((cr == null)) {
      Log.e("DataHelper", "Invalid param. cr: " + cr);
    } else {
      Uri snsUri = Uri.withAppendedPath(ContentUris2.dataUri, "sns");
      Cursor c = cr.query(snsUri, new String[] { "sns_id", "name", "icon", "en_name" }, null, null,
          null);
      if (c != null) {
        try {
          if (c.moveToFirst()) {
            shareInfos = new ArrayList<SnsShareInfo>(10);
            do {
              SnsShareInfo shareInfo = null;
              if (c != null) {
                shareInfo = new SnsShareInfo();

                int indexOfSnsId = c.getColumnIndexOrThrow("sns_id");
                shareInfo.snsId = c.getString(indexOfSnsId);

                int indexOfName = c.getColumnIndexOrThrow("name");
                shareInfo.name = c.getString(indexOfName);

                int indexOfIcon = c.getColumnIndexOrThrow("icon");
                shareInfo.icon = c.getString(indexOfIcon);

                int indexOfEnName = c.getColumnIndexOrThrow("en_name");
                shareInfo.enName = c.getString(indexOfEnName);
              }
              if (shareInfo != null) {
                shareInfos.add(shareInfo);
              }
            } while (c.moveToNext());
          }
        } catch (Exception e) {
          Log.e("DataHelper", "Error: " + e);
        } finally {
          c.close();
        }
        // Sorting runs even if reading stopped partway, on whatever was collected; a null list
        // passes through unchanged.
        shareInfos = sortSnsByOrder(shareInfos);
      }
    }

    return shareInfos;
  }

  /**
   * Ranks each entry from 0 to 5 by its sns_id, bubble-sorts by rank, and then refills snsList in
   * place. The sort swaps only strictly greater ranks, so entries of equal rank, such as all
   * unknown ids at rank 5, keep their original order. For example, ids [x, renren, tsina] rank [5,
   * 4, 0] and come out as [tsina, renren, x].
   */
  private static ArrayList sortSnsByOrder(ArrayList snsList) {
    if (snsList != null && snsList.size() > 1) {
      // order: tsina, tsohu, qqwb, qqzone, renren, then all others
      ShareHolder sh;
      LinkedList<ShareHolder> list = new LinkedList<ShareHolder>();
      for (Object o : snsList) {
        sh = new ShareHolder();
        sh.info = (SnsShareInfo) o;
        if ("tsina".equals(sh.info.snsId)) {
          sh.index = 0;
        } else if ("tsohu".equals(sh.info.snsId)) {
          sh.index = 1;
        } else if ("qqwb".equals(sh.info.snsId)) {
          sh.index = 2;
        } else if ("qqzone".equals(sh.info.snsId)) {
          sh.index = 3;
        } else if ("renren".equals(sh.info.snsId)) {
          sh.index = 4;
        } else {
          sh.index = 5;
        }
        list.add(sh);
      }
      for (int i = 0; i < list.size() - 1; i++) {
        for (int j = 0; j < list.size() - i - 1; j++) {
          if (list.get(j).index > list.get(j + 1).index) {
            sh = list.get(j);
            list.set(j, list.get(j + 1));
            list.set(j + 1, sh);
          }
        }
      }
      // The caller's list is cleared and refilled, so the list returned is the same object that
      // was passed in.
      snsList.clear();
      for (Object o : list) {
        snsList.add(((ShareHolder) o).info);
      }
    }
    return snsList;
  }

  /**
   * Writes content as fileName inside the sns icon directory, creating the directory when it is
   * missing. A name whose canonical path falls outside that directory is rejected, so a name such
   * as ../x cannot write elsewhere.
   */
  public static boolean saveFile(Context context, String fileName, byte[] content) {
    BufferedOutputStream output = null;
    try {
      String dstPath = getSnsIconDir(context);
      File dstFolder = new File(dstPath);
      if (!dstFolder.isDirectory()) {
        dstFolder.mkdirs();
      }

      StringBuilder filePath = new StringBuilder();
      filePath.append(dstPath).append("/").append(fileName);

      File newFile = new File(filePath.toString());
      // The check runs before the stream is opened, so a rejected name creates no file.
      if (!isInsideDir(dstFolder, newFile)) {
        Log.e("DataHelper", "Invalid file name: " + fileName);
        return false;
      }
      output = new BufferedOutputStream(new FileOutputStream(newFile));

      output.write(content);
      output.flush();
      return true;
    } catch (Exception e) {
      Log.e("DataHelper", e.toString());
      return false;
    } finally {
      try {
        if (output != null) {
          output.close();
        }
      } catch (IOException e1) {
        Log.e("DataHelper", e1.toString());
      }
    }
  }

  /**
   * Decodes the component icon from the package file. The result is null for bad parameters, for
   * missing, empty or all-zero data, or for bytes that BitmapFactory cannot decode.
   */
  public static Bitmap getIconBitmap(final ContentResolver cr, final String componentId) {
    Bitmap image = null;

    if ((cr == null) || (componentId == null) || (componentId.length() <= 0)) {
      Log.e("DataHelper", "Invalid param. cr: " + cr + ", compId: " + componentId);
      return null;
    }
    try {
      initPkgFile(cr);

      String path = getCompPath(componentId) + "/icon";
      byte[] buf = pkgFile.readData(path);

      if (buf != null && buf.length > 0) {
        boolean zero = true;
        for (byte by : buf) {
          if (by != 0) {
            zero = false;
            break;
          }
        }
        if (!zero) {

          ByteArrayInputStream input = new ByteArrayInputStream(buf);

          if (input != null) {
            image = BitmapFactory.decodeStream(input);
          }
        }
      }
    } catch (Exception e) {
      // NOP
    }

    return image;
  }

  /**
   * Loads the icon file named after snsId from the sns icon directory, with the same containment
   * check as saveFile; any failure is logged and gives null.
   */
  public static Bitmap loadSnsIcon(Context context, String snsId) {
    FileInputStream input = null;
    Bitmap icon = null;
    try {
      if (snsId == null || snsId.length() <= 0) {
        Log.e("DataHelper", "Invalid param. snsId: " + snsId);
        return icon;
      }

      String dstPath = getSnsIconDir(context);
      StringBuilder filePath = new StringBuilder();
      filePath.append(dstPath).append("/").append(snsId);

      File iconFile = new File(filePath.toString());
      if (!isInsideDir(new File(dstPath), iconFile)) {
        Log.e("DataHelper", "Invalid param. snsId: " + snsId);
        return icon;
      }
      input = new FileInputStream(iconFile);
      if (input != null) {
        icon = BitmapFactory.decodeStream(input);
      }
    } catch (Exception e) {
      Log.e("DataHelper", e.toString());
    } finally {
      try {
        if (input != null) {
          input.close();
        }
      } catch (IOException e) {
        Log.e("DataHelper", "Close file input stream failed." + e);
      }
    }

    return icon;
  }

  /**
   * Compares canonical paths, so .. parts and symbolic links are resolved first. The separator
   * appended to base stops a sibling such as /r/icon2 from matching /r/icon, and the directory
   * itself does not count as inside.
   */
  private static boolean isInsideDir(File dir, File file) throws IOException {
    String base = dir.getCanonicalPath();
    String target = file.getCanonicalPath();
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return target.startsWith(prefix);
  }

  /**
   * Deletes the icon files whose names are not in validNames; a null or empty validNames deletes
   * every file in the directory. Nothing happens when the directory is missing or empty.
   */
  public static void cleanIcons(Context context, ArrayList validNames) {
    String oldIconPath = getSnsIconDir(context);
    File oldIconFolders = new File(oldIconPath);
    File[] oldIcons = oldIconFolders.listFiles();
    if (oldIcons != null && oldIcons.length > 0) {
      if (validNames != null && validNames.size() > 0) {
        for (int i = 0; i < oldIcons.length; i++) {
          File iconFile = oldIcons[i];
          String iconName = iconFile.getName();
          // Names are matched exactly with contains, so an entry must equal the file's bare name,
          // not its path.
          if (!validNames.contains(iconName)) {

            if (iconFile.delete()) {
              Log.d("DataHelper", "Delete icon: " + iconName);
            } else {
              Log.e("DataHelper", "Error: delete icon" + iconFile.getAbsolutePath());
            }
          }
        }
      } else {
        for (int i = 0; i < oldIcons.length; i++) {
          File iconFile = oldIcons[i];
          iconFile.delete();
        }
      }
    }
  }

  /**
   * Deletes the sns rows whose modify_time is below dateLimit, the column that saveSns fills from
   * its updateTime argument, and returns the provider's count of deleted rows.
   */
  public static int deleteSnsOlderThan(ContentResolver cr, long dateLimit) {
    Uri snsUri = Uri.withAppendedPath(ContentUris2.dataUri, "sns");

    String sel = "modify_time<" + dateLimit;

    int deletedCount = cr.delete(snsUri, sel, null);

    return deletedCount;
  }

}
