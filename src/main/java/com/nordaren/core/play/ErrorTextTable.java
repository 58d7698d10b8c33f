/*
 * Process-wide static tables that map integer indexes to message text, description text and code
 * strings. They are filled through the put methods and emptied together by clearAll. A get on an
 * index that was never put returns null.
 */
package com.nordaren.core.play;

import android.util.SparseArray;

public class ErrorTextTable {
    static SparseArray<String> messages = new SparseArray<String>();
    static SparseArray<String> descriptions  = new SparseArray<String>();
    static SparseArray<String> codes  = new SparseArray<String>();
    /**
     * Putting text at an existing index replaces the previous text.
     */
    static public void putMessage(int index,String text){
        messages.put(index,text);
    }
    static public void putDescription(int index,String text){
        descriptions.put(index,text);
    }
    public static void putCode(int errCodeInner, String code) {
        codes.put(errCodeInner,code);
    }
    static public String getMessage(int index){
        return messages.get(index);
    }
    static public String getDescription(int index){
        return descriptions.get(index);
    }
    public static void clearAll() {
        messages.clear();
        descriptions.clear();
        codes.clear();
    }
}
