/*
 * Reports whether a country counts as the region: the country must be "CN" and, when the SDK
 * returns a non-empty server code, that code must be "sh". `country` must be non-null.
 */
package app.login;

import com.nordaren.core.sys.SdkRegistry;

import util.StringUtils;

public class RegionCheck {
    
    public static boolean isRegion(String country){
        String serverCode= SdkRegistry.getInstance().xmGetServerCode();
        if(!StringUtils.isEmpty(serverCode)){
            //不为空
            if(country.equals("CN")&&"sh".equals(serverCode)){
                return true;
            }else {
                return false;
            }
        }else {
            if(country.equals("CN")){
                return true;
            }else {
                return false;
            }
        }
    }

}
