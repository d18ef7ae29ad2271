/*
 * Holds a debug flag constant and a log method whose body is empty, so calls to it have no effect.
 */
package org.zalrelin.midp.checkers;

class DebugLog {
	static final boolean debugEnabled = false;
    public static void log(String s) {
    }
}
