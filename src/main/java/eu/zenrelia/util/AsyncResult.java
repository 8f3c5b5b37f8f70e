/*
 * Stores asynchronous results by string key; a repeated put replaces the earlier value.
 */
package eu.zenrelia.util;

import java.util.HashMap;
import java.util.Map;

public class AsyncResult {
    
    private Map<String,Object> map = new HashMap<>();
    
    public AsyncResult() {
    }
    
    public AsyncResult(String key, Object value) {
        this.put(key,value);
    }

    public void put(String key, Object value) {
        map.put(key,value);
    }
    
    @SuppressWarnings("unchecked")
	public <T> T get(String key) {
        // Absent keys yield null; a wrong expected type fails at the caller's assignment.
        return (T) map.get(key);
    }
    
}
