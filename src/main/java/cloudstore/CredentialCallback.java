package cloudstore;

import com.nordaren.core.model.XmCloudCredentialInfo;

/**
 * Receives the credential issued for a cloud storage transfer.
 */
public interface CredentialCallback {

    void onCredential(XmCloudCredentialInfo credentialInfo);
}
