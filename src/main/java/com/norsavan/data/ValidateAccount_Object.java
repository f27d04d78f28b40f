package com.norsavan.data;

import java.io.Serializable;

/**
 * The name and password of an account that is being logged in or validated.
 */
public class ValidateAccount_Object implements Serializable{

	private static final long serialVersionUID = -2364912085537203318L;
	public String username;
	public String password;
}
