/*
 * One shared map, reached through the static instance, from string keys to weakly held objects.
 */
package calmevex.cache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ResponseCache {

    public static final ResponseCache instance = new ResponseCache();

    public Map<String, WeakReference<Object>> entries = new HashMap<>();

}
