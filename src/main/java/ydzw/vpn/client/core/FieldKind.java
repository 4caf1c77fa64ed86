/*
 * Lists the kinds of field as plain constants with no behavior.
 */
package ydzw.vpn.client.core;

/** 字段种类。 */
public enum FieldKind {
    SWITCH, TEXT, PASSWORD, COMBO, SPIN, LIST, PROXY, PORTFWD
}
