package oms.mobeecommon;

/**
* [简要描述]: 广告条的状态：没有请求、请求中、已返回。 <BR>
*/
public enum AdState
{
    None, Requesting, Got
}
