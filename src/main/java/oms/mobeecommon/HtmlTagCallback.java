package oms.mobeecommon;

/**
 * A callback interface for HTML tags
 * */
public interface HtmlTagCallback
{
    public void onImageFound( String imgUrl );

    public void onMetaFound( String name, String value );
}
