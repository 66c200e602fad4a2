// Stand-in for the Tencent Open API SDK (com.tencent.tauth): the sign-in screen. It answers
// as the real one does for a user who signs in: the broadcast com.tencent.auth.BROWSER with
// an access token and its lifetime in seconds, then it closes.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TAuthView extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent("com.tencent.auth.BROWSER");
        answer.putExtra("access_token", "qq" + getIntent().getStringExtra("client_id") + System.currentTimeMillis());
        answer.putExtra("expires_in", "7776000");
        sendBroadcast(answer);
        setResult(RESULT_OK);
        finish();
    }
}
