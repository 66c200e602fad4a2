/*
 * Posted by QzoneAuthCallback after a successful openid request to hide the progress indicator on
 * the receiver's owning view.
 */
package oms.mobeecommon;

import oms.mspaces.view.sns.SnsListView;

/**
* [简要描述]: Qzone认证成功后隐藏进度。 <BR>
*/
final class ResetLoadingRunnable implements Runnable
{
    
    /** 所属的QzoneAuthCallback */
    private QzoneAuthCallback owner;
    
    /**
    * @param imp 所属的QzoneAuthCallback
    */
    ResetLoadingRunnable(QzoneAuthCallback imp)
    {
        owner = imp;
    }
    
    @Override
    public final void run()
    {
        SnsListView.setProgressVisibleFor(owner.receiver.owner, false);
    }
}
