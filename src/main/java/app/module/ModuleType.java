/*
 * Module kinds ModuleManager tracks, each with a label string and a numeric code from 1 to 6.
 */
package app.module;

public enum ModuleType {
    Login("Login",1),
    Realplay("Realplay",2),
    Playback("Playback",3),
    AddDev("AddDev",4),
    Init("Init",5),
    CloudPlayback("CloudPlayback", 6),
    ;

    public String label;
    public int code;

    ModuleType(String label, int code){
        this.label = label;
        this.code = code;
    }

}
