package oms.mobeecommon;

import android.webkit.WebViewClient;

import oms.mspaces.view.StartPictureActivity;

public final class StartPictureWebClient extends WebViewClient {
  public StartPictureWebClient(StartPictureActivity activity) {
  }
}
