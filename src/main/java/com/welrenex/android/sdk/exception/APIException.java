/*
 * Checked exception whose four constructors pass an optional message and cause straight to
 * Exception.
 */
package com.welrenex.android.sdk.exception;

public class APIException extends Exception
{
  public APIException()
  {
  }

  public APIException(String detailMessage)
  {
    super(detailMessage);
  }

  public APIException(String detailMessage, Throwable throwable)
  {
    super(detailMessage, throwable);
  }

  public APIException(Throwable throwable)
  {
    super(throwable);
  }
}
