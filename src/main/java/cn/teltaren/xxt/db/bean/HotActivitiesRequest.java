/*
 * Declares no members, so it carries only what BaseRequest gives it, under a type of its own.
 */
package cn.teltaren.xxt.db.bean;

public class HotActivitiesRequest extends BaseRequest {
}
