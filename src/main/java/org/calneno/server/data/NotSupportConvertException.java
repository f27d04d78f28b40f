package org.calneno.server.data;

/**
 * Checked exception that carries no message or data of its own.
 */
public class NotSupportConvertException extends Exception {

	private static final long serialVersionUID = 4241091150541033347L;

}
