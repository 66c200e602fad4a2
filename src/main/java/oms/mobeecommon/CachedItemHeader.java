/*
 * Holds the metadata of one cached HTTP response and saves it to a small binary file at filePath.
 * Callers fill it from a status line and response headers. addHeader copies Etag, Last-Modified,
 * Content-Length and Content-Type into their own fields, and parseHeaders refreshes only the
 * validator and expiry headers from a later response. writeToFile and readFromFile share one fixed
 * field order, so a change to one must be mirrored in the other. isExpired compares expireTime, in
 * seconds, against the clock.
 */
package oms.mobeecommon;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import oms.mspaces.HeaderEntry;

public class CachedItemHeader {

	public String statusLine;
	public int statusCode;
	public int contentLength;
	public String contentType;
	public String etag;
	public String lastModified;
	/**
	 * writeToFile stores this as System.currentTimeMillis(), so it is in milliseconds, while
	 * expireTime is compared in seconds.
	 */
	public long fetchTime;	
	public long expireTime;
	public String filePath;

	/**
	 * Raw list of HeaderEntry objects in arrival order. Several entries with the same name can
	 * coexist unless removeHeader is called before adding.
	 */
	public List headers;
	
	/**
	 * Starts with empty strings and zero numbers, so writeToFile can write every string field
	 * without hitting a null.
	 */
	public CachedItemHeader(String filePath){
		expireTime = 0;
		fetchTime = 0;
		statusCode = 0;
		etag = "";
		lastModified = "";
		contentLength = 0;
		contentType = "";
		statusLine = "";
		headers = new ArrayList();
		this.filePath = filePath;
	}
	
	/**
	 * Leaves every field at its Java default, including a null headers list and null strings.
	 */
	public CachedItemHeader(){
		
	}
	
	public void setStatusLine(String statusLine)
	{
		// A null line is logged and the previous statusLine and statusCode stay. Otherwise
		// statusCode is re-derived each time the line changes.
		if (statusLine == null)
		{
			Log.e("CachedItemHeader", "Invalid param. statusLine=" + statusLine);
		}
		else
		{
			this.statusLine = statusLine;
			parseStatusCode();
		}
	}
	
	public void addHeader(String name, String value)
	{
		if (name == null || value == null)
		{
			Log.e("CachedItemHeader", "Invalid header value: " + name + "=" + value);
		}
		else
		{
			headers.add(new HeaderEntry(this, name, value));
			// Name matching is case-insensitive, so "ETag" and "etag" both update etag. The entry
			// is added to headers whatever its name.
			if ("Etag".equalsIgnoreCase(name))
			{
				this.etag = value;
			}
			else if ("Last-Modified".equalsIgnoreCase(name))
			{
				this.lastModified = value;
			}
			else if ("Content-Length".equalsIgnoreCase(name))
			{
				this.contentLength = CacheFile.parseInt(value, 0);
			}
			else if ("Content-Type".equalsIgnoreCase(name))
			{
				this.contentType = value;
			}
		}
	}
	
	public void parseHeaders(Header[] headers)
	{
		if (headers == null)
		{
			Log.e("CachedItemHeader", "Invalid param. headers: " + headers);
			return;
		}
		for (Header header : headers)
		{
			if (header == null)
			{
				continue;
			}
			String name = header.getName();
			// Only these four names are refreshed; other headers from the new response are
			// ignored. Removing before adding keeps one entry per name, so a second Etag replaces
			// the first instead of sitting beside it. Expires and Cache-Control are only stored in
			// the list and are not turned into expireTime here.
			if ("Expires".equalsIgnoreCase(name) || "Cache-Control".equalsIgnoreCase(name)
					|| "Etag".equalsIgnoreCase(name) || "Last-Modified".equalsIgnoreCase(name))
			{
				//更新cache header					
				removeHeader(name);
				addHeader(name, header.getValue());
			}
		}
	}
	public boolean isExpired()
	{
		long now = System.currentTimeMillis() / 1000L;
		long thisExpiredTime = this.expireTime;
		// A zero expireTime never enters this branch, because it cannot exceed a positive
		// fetchTime. It also stays below now, so an item with no expiry set always reads as
		// expired.
		if ((this.expireTime > fetchTime) && (fetchTime > 0))
		{
			thisExpiredTime = (long) (this.expireTime - (this.expireTime - fetchTime / 1000L) * 0f);
		}
		return (thisExpiredTime < now);
	}
	
	public void parseStatusCode()
	{
		// Takes the text between the first and second space. For example, "HTTP/1.1 304 Not
		// Modified" gives "304", and "HTTP/1.1 200" with no second space gives "200" from the rest
		// of the line. statusLine must be non-null.
		int startPos = statusLine.indexOf(" ");
		if (startPos < 0)
		{
			Log.e("CachedItemHeader", "Invalid status line: " + statusLine);
		}
		else
		{
			startPos++;
			int endPos = statusLine.indexOf(" ", startPos);
			String code =
					endPos >= 0 ? statusLine.substring(startPos, endPos) : statusLine.substring(startPos);
			this.statusCode = CacheFile.parseInt(code, 200);
		}
	}
	public void removeHeader(String name)
	{
		if(name == null)
		{
			Log.e("CachedItemHeader", "name is null");
			return;
		}
		// Walks backwards so that removing an entry does not shift the next unchecked one into an
		// index already passed. Every entry with a matching name is removed.
		for (int i = headers.size() - 1; i >= 0; i--)
		{
			if (name.equalsIgnoreCase(((HeaderEntry) headers.get(i)).getName()))
			{
				headers.remove(i);
			}
		}
	}
	
	public String getEtag() {
		return etag;
	}

	public String getLastModified() {
		return lastModified;
	}

	public int getContentLength() {
		return contentLength;
	}

	public boolean readFromFile() {
		FileInputStream fis = null;
		
		try {
			File file = new File(filePath);
			// A file under 3 bytes cannot hold the header, so it is treated as absent.
			if(!file.exists() || file.length() < 3)
				return false;
			fis = new FileInputStream(file);
			byte[] data = CommonUtils.readAllBytes(fis);
			fis.close();
			fis = null;
			// Fields are read in exactly the order writeToFile writes them. A truncated file makes
			// DataInputStream throw EOFException, which is logged and yields false.
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			expireTime = dis.readLong();
			fetchTime = dis.readLong();
			boolean extData = dis.readBoolean();
			statusCode = dis.readInt();
			contentLength = dis.readInt();
			contentType = dis.readUTF();
			etag = dis.readUTF();
			lastModified = dis.readUTF();
			statusLine = dis.readUTF();
			int headerSize = dis.readInt();
			// The stored header list replaces any entries added before the read.
			headers.clear();
			while(headerSize > 0)
			{
				String key = dis.readUTF();
				String value = dis.readUTF();
				headers.add(new HeaderEntry(this, key, value));
				headerSize--;
			}
			dis.close();
			return true;
		} catch (Exception e) {
			Log.e("CachedItemHeader", "Exception", e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ignored) {}
			}
		}				
		return false;
	}

	public boolean writeToFile() {
		FileOutputStream cacheFile = null;
		try {
			// The directory is everything before the last slash: "/a/b/c.hdr" gives "/a/b". A path
			// without a slash makes substring throw, which ends in false.
			String path = filePath.substring(0, filePath.lastIndexOf("/"));
			File file = new File(path);
			// A plain file occupying the directory's name is deleted so that mkdirs can create the
			// directory.
			if(file.exists() && !file.isDirectory())
				file.delete();
			if(!(file = new File(path + File.separator)).exists())
			{
				if(!file.mkdirs())
					Log.e("CachedItemHeader", "Can't make dirs, path=" + path);
			}							
			cacheFile = new FileOutputStream(filePath, false);
			//构造cache的元数据文件
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeLong(expireTime);//写入过期时间
			// Stores the write time, not the fetchTime field.
			dos.writeLong(System.currentTimeMillis());//写入更新时间
			boolean extData = (lastModified != null && lastModified.length() > 0)
					|| (etag != null && etag.length() > 0);//保存数据标记的标记
			dos.writeBoolean(extData);
			dos.writeInt(statusCode);
			dos.writeInt(contentLength);
			dos.writeUTF(contentType);
			dos.writeUTF(etag);
			dos.writeUTF(lastModified);
			dos.writeUTF(statusLine);
			dos.writeInt(headers.size());
			for(HeaderEntry header : (List<HeaderEntry>) headers)
			{
				dos.writeUTF(header.getName());
				dos.writeUTF(header.getValue());
			}
			dos.flush();
			dos.close();
			// The whole record is built in memory first and then written to the file in one call.
			byte[] metaBytes = baos.toByteArray();
			cacheFile.write(metaBytes);
			cacheFile.flush();
			cacheFile.close();
			// Here file refers to the directory, so the directory's modification time is updated,
			// not the header file's.
			file.setLastModified(System.currentTimeMillis());
			return true;
		} catch (Exception e) {
			Log.e("CachedItemHeader", "Exception", e);
		} finally {
			if (cacheFile != null) {
				try {
					cacheFile.close();
				} catch (Exception ignored) {}
			}
		}
		return false;
	}
}
