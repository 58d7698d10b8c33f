/*
 * Mutable string pair passed as varargs to ModuleManager's calls.
 */
package app.module;

public class StringPair {

    public StringPair(String first, String second){
        this.first = first;
        this.second = second;
    }

    public String first;

    public String second;
}
