package oms.mobeecommon;

public interface TaskListener
{
    public void onResult(AbstractTask task);
}
