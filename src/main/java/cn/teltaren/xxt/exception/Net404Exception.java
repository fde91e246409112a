/*
 * Checked exception that carries only a message, passed unchanged to Exception.
 */
package cn.teltaren.xxt.exception;

public class Net404Exception extends Exception {
	private static final long serialVersionUID = 1L;

	public Net404Exception(String msg) {
		super(msg);
	}
}
