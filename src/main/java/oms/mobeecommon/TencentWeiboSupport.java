package oms.mobeecommon;

import android.util.Log;

import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;

/**
 * [简要描述]: 单例类。封装了{@link OAuth}和{@link OAuthClient}。 <BR>
 */
public class TencentWeiboSupport
{
    /** TencentWeiboSupport */
    private static TencentWeiboSupport instance = null;
    
    /** OAuth实例 */
    private OAuth auth = null;
    
    /** 微博认证实例 */
    private OAuthClient client = null;
    
    /**
     * oauth_callback, 验证成功后跳转至的URL。 <BR>
     */
    private static final String CALL_BACK = "omsmspacesshare://NewBolg";
    
    /**
     * [类的构造函数] 使用 oauth_consumer_key(应用标识), oauth_consumer_secret(应用密钥),
     * oauth_callback进行初始化。 <BR>
     */
    private TencentWeiboSupport()
    {
        
        auth = new OAuth("YOUR_TENCENT_WEIBO_APP_KEY", "YOUR_TENCENT_WEIBO_APP_SECRET", CALL_BACK);
    }
    
    /**
     * 获取唯一实例 <BR>
     * @return instance
     */
    public static TencentWeiboSupport getInstance()
    {
        // Creation happens under the class lock, so concurrent first calls build one instance. The
        // OAuth object is made once and shared.
        synchronized (TencentWeiboSupport.class)
        {
            
            if (null == instance)
            {
                instance = new TencentWeiboSupport();
                Log.d("TencentWeiboSupport", "Initialize Tencent weibo support...");
            }
        }
        return instance;
    }
    
    /**
     * 设置实例为空。 <BR>
     * @param client
     */
    public final void clearClient(OAuthClient client)
    {
        // The argument is ignored, and the stored client is always set to null.
        this.client = null;
    }
    
    /**
     * oauth认证实例对象。 <BR>
     * @return
     */
    public final OAuth getAuth()
    {
        return auth;
    }
    
    /**
     * 腾讯微博认证实例对象。 <BR>
     * @return
     */
    public final OAuthClient getClient()
    {
        return client;
    }
}
