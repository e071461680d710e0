/*
 * MESHconnect variant of the Blue Piano application; it changes only the displayed name and
 * supplies scan data decrypted from a fixed ciphertext. The static meshConnect flag is set by the
 * base onCreate from the package name, independently of this class.
 */
package com.milerio.bluepiano.barcodekbd;

import com.milerio.android.bluepiano.full.R;
import com.milerio.android.support.CipherAlgorithm;
import com.milerio.android.support.DesCipher;

import java.security.GeneralSecurityException;

/**
 * "MESHconnect" version of the application.
 */
public class MESHConnectApplication extends BluePianoApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // Reassigned after super.onCreate so the MESHconnect name is in place whatever the base
        // setup stored.
        applicationName = getString(R.string.bluepiano_name_meshconnect);
    }
    
    @Override
    public String decryptScanData() {
        // Each call rebuilds the ciphertext from five fixed pieces and decrypts it with a
        // DesCipher of type EM_DES. A GeneralSecurityException yields an empty string instead of
        // propagating.
        try {
            DesCipher receiver = DesCipher.create(CipherAlgorithm.EM_DES, "Scan Data (original)");
            
            StringBuilder buffer = new StringBuilder();
            
            buffer.append("7t4ZCgGI0geNUPnvq20hgVGaMD7tN85WJisroozpFvqwZpkIhf8OINA7JGpGWunmPPcl88DoYIpMuooOwVYa+M861edTyYj4i1+cTqIj86K4L7DbuKYsZL5z");
            buffer.append("2chBv1lFDTTszpNDXgokPBfbyKfrXFRMNc6GZjsDzSUCPyXKCQDI3XwzGAV3yJaOGB1qClbbuwN6hrPE/T/7isCcO83rxYeJDAqamtlsgbOqYngHwSxgf7//cDWUFQs08JVhICO");
            buffer.append("zg+3g8MVkOwjeK2UlHgrYgSPDBOUSMFtgNI+hKIjRWtWv/o+OA6x5tGqtl9T9eju/DaP/sTEQmcMbNl4VKU9c2nv+RWlJlY8FL2pV5066/whDi73AKtJpGeSd0Ny4uGjg87");
            buffer.append("QpU+nBxxQE2JKsaKjGdwvFkMDGwlrzUumTu63MfnaZWcBkouh0vmYxNpdqj2RZf1NPseJHeC764L4NJxQ0QiTHkywEMk0OzUGlIsijeIudF66wDfioUqNb0UkyjEIzsiAGX");
            buffer.append("40UTwVYCx3WOemlnA==");   
            
            return  receiver.decrypt(buffer.toString());
        } catch (GeneralSecurityException exception) {
            // TODO: Exception Handling!
            
            return "";
        }
    }

    @Override
    public String getApplicationName() {
        if (applicationName == null) {
            applicationName = getString(R.string.bluepiano_name_meshconnect);
        }

        return applicationName;
    }
}
