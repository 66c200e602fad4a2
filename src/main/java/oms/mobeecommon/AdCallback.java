package oms.mobeecommon;

/**
* [简要描述]: 广告管理的回调，由使用广告的界面传入。 <BR>
*/
public interface AdCallback
{
}
