/*
 * Plain holder of public string fields, with no parsing or checks.
 */
package com.selnotix.ekp.android.model;

public class VerifiedInfo {

	public String username;
	public String errorPage;
	public String message;
	public String timeout;
	public String allPages;
	public String owerPage;
	public String success;
	
}
