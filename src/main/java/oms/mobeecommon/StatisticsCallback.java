/*
 * Handles the response to a statistics upload. The body is parsed, and only for logging, when
 * AssetConfig's test flag is set. An empty body is only logged.
 */
package oms.mobeecommon;

import android.util.Log;

import java.io.ByteArrayInputStream;

final class StatisticsCallback extends HttpResponseHandler {
    private StatisticsTask owner = null;

    /**
     * Constructor.
     */
    StatisticsCallback(StatisticsTask task) {
        super();
        this.owner = task;
    }

    /**
     * @see HttpResponseHandler#onComplete()
     */
    @Override
    protected final void onComplete() {
        // The false argument is passed through to checkResponseAndReport, and the body is handled
        // only when that call returns false.
        if (!this.owner.checkResponseAndReport(this, false)) {
            if ((this.responseBody != null) && (this.responseBody.length > 0)) {
                AssetConfig config = AssetConfig.getInstance(this.owner.context);
                // Outside the test configuration a non-empty body is accepted without being read.
                if (config.test) {
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(this.responseBody);
                    StatisticsTask.parseStatisticsResponse(byteStream);
                    // An error while closing the in-memory stream is ignored.
                    try {
                        byteStream.close();
                    } catch (Exception e) {
                    } // catch
                }
            } // if
            else {
                Log.e("StatisticsTask", "Server return empty data");
            } // else
        } // if
    }
}
