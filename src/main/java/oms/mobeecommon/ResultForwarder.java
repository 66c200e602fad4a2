package oms.mobeecommon;

import java.security.MessageDigest;

public class ResultForwarder implements TaskListener
{
	public AbstractTask target = null;

	public ResultForwarder()
	{
		
	}
	
	public ResultForwarder(AbstractTask target)
	{
		this.target = target;
	}
	
	public static String md5Hex(String s)
	{
		try
		{
			if (s == null)
				return null;
			
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.update(s.getBytes());
			byte[] digest = digester.digest();
			if (digest == null)
				return null;
				
			char[] toHex = new char[] {'0', '1', '2', '3', '4',
									    '5', '6', '7', '8', '9',
									    'a', 'b', 'c', 'd', 'e',
									    'f'};
			byte topMask = (byte) 0x0F;
			byte toRight = (byte) 4;
			if (digest == null)
			{
				return null;
			}
			int size = digest.length;
			if (size > 0)
			{
				StringBuffer hexValue = new StringBuffer(size * 2);
				for (int i = 0; i < size; i++)
				{
					byte rightChar = (byte) (digest[i] & topMask);
					byte leftChar = (byte) ((digest[i] & (topMask << toRight)) >> toRight);
					hexValue.append(toHex[leftChar]);
					hexValue.append(toHex[rightChar]);
				}
				return hexValue.toString();  
			}
			return "";
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static String md5Pair(String k, String v)
	{
	    return md5Hex(k + ":" + v);
	}

	public static String authHeaderName(boolean proxy)
	{
	    return proxy ? "Proxy-Authorization" : "Authorization";
	}

	public static String quote(String s)
	{
	    if (s == null)
	        return null;
	    return "\"" + s + "\"";
	}


	// Passes a failed task's error on to the listener.
	@Override
	public void onResult(AbstractTask task)
	{
		if (target == null || task == null)
			return;
		
		if (task.errorCode != 0)
		{
			target.setError(task.errorCode, task.errorMessage);
		}
	}
}
