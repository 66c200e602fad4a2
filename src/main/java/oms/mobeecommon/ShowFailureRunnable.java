/*
 * Posted by QzoneAuthCallback when the openid request fails; it hides the progress indicator and
 * then shows an error toast on the receiver's owning view.
 */
package oms.mobeecommon;

import oms.mspaces.view.sns.SnsListView;

/**
* [简要描述]: Qzone认证失败后隐藏进度并提示错误。 <BR>
*/
final class ShowFailureRunnable implements Runnable
{
    
    /** 所属的QzoneAuthCallback */
    private QzoneAuthCallback owner;
    
    /**
    * @param imp 所属的QzoneAuthCallback
    */
    ShowFailureRunnable(QzoneAuthCallback imp)
    {
        owner = imp;
    }
    
    @Override
    public final void run()
    {   
        SnsListView.setProgressVisibleFor(owner.receiver.owner, false);
        SnsListView.showErrorToast(owner.receiver.owner);
    }
}
