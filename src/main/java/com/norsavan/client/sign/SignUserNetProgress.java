/*
 * Defines a ProgressAction subclass whose action does nothing.
 */
package com.norsavan.client.sign;

import com.norsavan.client.progress.ProgressAction;

public class SignUserNetProgress extends ProgressAction
{
	
	/**
	 * Returns immediately; the declared Exception is never thrown here.
	 */
	@Override
	public void doAction() throws Exception
	{
	}
}
