// Stand-in for the gauge library's ProgressiveGauge, which is not served here: the type alone.
package com.github.anastr.speedviewlib;

/**
 * Empty here, whereas the library's ProgressiveGauge is a gauge view.
 */
public class ProgressiveGauge {
}
