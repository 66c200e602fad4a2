package oms.mobeecommon;

import android.content.Context;

/**
 * Reports that a component was opened (sys/comp_opstat); nobody waits for the answer.
 */
public final class CompOpStatTask extends AbstractTask {
    private final String compId;

    public CompOpStatTask(Context context, String compId) {
        super(context, (TaskListener) null);
        this.compId = compId;
    }

    @Override
    public final void doWork() {
        String url = CacheFile.setUrlParam(ReaderConfig.getInstance(context).compOpstatUrl, "compid", compId);
        NetworkManager.getInstance(context).sendRequest("GET", url, null, null,
                new HttpResponseHandler() {
                    @Override
                    protected void onComplete() {
                        checkResponse(this);
                    }
                }, true);
    }
}
