/* Plain stand-in for the Baidu map SDK (com.baidu.mapapi): only what the app calls.
 * Overlays hold their data and draw nothing. */
package com.baidu.mapapi;

public class Overlay {
}
