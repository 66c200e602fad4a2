/*
 * Checked exception for application errors, with an optional detail message.
 */
package oms.mobeecommon;

/**
 * 应用程序异常类
 *
 */
public final class AppException extends Exception {

    public AppException() { super(); }  
    public AppException(String detailMessage) { super(detailMessage); }
}
