/* Plain stand-in for the Baidu map SDK (com.baidu.mapapi): only what the app calls.
 * Only a callback parameter type; never produced. */
package com.baidu.mapapi;

public class MKBusLineResult {
}
