/*
 * Carries an error as a main code, a sub-code and a message, set through constructors or setters;
 * the two-argument constructor leaves subCode at 0.
 */
package com.branoro.msmartsdk.b2blibs.common;

/**
 * 错误类
 */
public class Error {

  private int code;
  private int subCode;
  private String message;
	
  public Error(){

  }

  public Error(int code,String message){
    this.code = code;
    this.message = message;
  }
  public Error(int code, int subCode, String message) {
    this.code = code;
    this.subCode = subCode;
	this.message = message;
  }

  public int getCode() {
	return code;
  }

  public void setCode(int code) {
	this.code = code;
  }

  public String getMessage() {
	return message;
  }

  public void setMessage(String message) {
	this.message = message;
  }

  public int getSubCode() {
	return subCode;
  }

  public void setSubCode(int subCode) {
	this.subCode = subCode;
  }

  @Override
  public String toString() {
	final StringBuilder sb = new StringBuilder("Error{");
	sb.append(" mCode=").append(code);
	sb.append(" | ");
	sb.append(" mSubCode=").append(subCode);
	sb.append(" | ");
	sb.append(" mMessage='").append(message).append('\'');
	sb.append(" | ");
	// Appends Object's default toString, so the text also identifies the instance.
	sb.append(" this=").append(super.toString());
	sb.append('}');
	return sb.toString();
  }
}
