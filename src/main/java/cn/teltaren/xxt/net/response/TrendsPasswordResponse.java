/*
 * Adds no fields, so it carries only what BaseResponse defines.
 */
package cn.teltaren.xxt.net.response;

public class TrendsPasswordResponse extends BaseResponse {
	
}
