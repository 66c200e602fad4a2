package oms.mobeecommon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import oms.mspaces.R;
import oms.mspaces.view.PushTimeSetView;

public final class PushTimeSetConfirmListener implements View.OnClickListener {
  private PushTimeSetView view;

  public PushTimeSetConfirmListener(PushTimeSetView argView) {
    this.view = argView;
  }

  @Override
  public final void onClick(View v) {
    PushTimeSetView.getTimePicker(this.view).clearFocus();
    int hourValue = CacheFile.parseInt(PushTimeSetView.getHourEdit(this.view).getText().toString(), 0);
    int minuteValue = CacheFile.parseInt(PushTimeSetView.getMinuteEdit(this.view).getText().toString(), 0);
    if (hourValue > 0 || minuteValue >= 30) {
      if (hourValue * 60 + minuteValue > 1440) {
        DialogToastHelper.showMessageDialog(this.view, this.view.getString(R.string.toast_max_itvl), null);
        return;
      }
      Intent rsIntent = new Intent();
      Bundle bundle = new Bundle(3);
      bundle.putInt("p_tmnowH", PushTimeSetView.getTimePicker(this.view).getCurrentHour());
      bundle.putInt("p_tmnowM", PushTimeSetView.getTimePicker(this.view).getCurrentMinute());
      bundle.putInt("p_itvlnow", hourValue * 60 + minuteValue);
      rsIntent.putExtras(bundle);
      this.view.setResult(Activity.RESULT_OK, rsIntent);
      this.view.finish();
      return;
    }
    DialogToastHelper.showMessageDialog(this.view, this.view.getString(R.string.toast_min_itvl), null);
  }
}
