package oms.mobeecommon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import oms.mspaces.view.PushSetView;

public final class PushSetConfirmListener implements View.OnClickListener {
  private PushSetView view;

  public PushSetConfirmListener(PushSetView argView) {
    this.view = argView;
  }

  @Override
  public final void onClick(View v) {
    Intent rsIntent = new Intent();
    Bundle bundle = new Bundle(5);
    bundle.putInt("method", PushSetView.getMethod(this.view));
    bundle.putInt("tmH", PushSetView.getHour(this.view));
    bundle.putInt("tmM", PushSetView.getMinute(this.view));
    bundle.putInt("itvl", PushSetView.getInterval(this.view));
    bundle.putStringArray("compIds", PushSetView.getCompIds(this.view));
    rsIntent.putExtras(bundle);
    this.view.setResult(Activity.RESULT_OK, rsIntent);
    this.view.finish();
  }
}
