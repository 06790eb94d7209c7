/*
 * Checked exception with only the implicit no-argument constructor, so it carries no message or
 * cause.
 */
package com.selnotix.ekp.android.model;

/**
 * 应用内部的业务异常
 */
public class EkpException extends Exception {

	private static final long serialVersionUID = 1L;

}
