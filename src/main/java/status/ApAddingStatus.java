package status;

/**
 * How far a camera in AP mode got with the Wi-Fi it was given, as XmDevParamsFromAp's
 * ap_adding_status reports it: the ordinal is the reported number.
 */
public enum ApAddingStatus {
    /** 0: no Wi-Fi has been given to the device yet. */
    AAS_NOT_CONFIGURED,
    /** 1: the device joined the router. */
    AAS_ROUTER_CONNECTED,
    /** 2: the router refused the password. */
    AAS_ROUTER_PASSWORD_ERR
}
