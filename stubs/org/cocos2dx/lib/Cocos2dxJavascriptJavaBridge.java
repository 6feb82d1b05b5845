/*
 * Stand-in for the Cocos engine's script bridge: prints each script it is handed and keeps it
 * for tests, in place of running it in the engine.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    public static int evalString(String value) {
        System.out.println(value);
        scripts.add(value);
        return 0;
    }
}
