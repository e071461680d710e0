/*
 * Implements the License interface on top of the billing environment: it keeps the attached
 * IabEnvironment and that environment's PurchaseStore, and validate() asks the store first, then
 * falls back to the environment's activation-state license. IabEnvironment attaches it in
 * startup(), refreshes it after each processing run, and detaches it in shutdown(). After
 * release() both references are null, so validate() returns false without calling the listener.
 */
package com.milerio.android.vending.billing;

import app.license.core.License;
import app.license.core.LicenseListener;
import com.milerio.commons.logger.Logger;

/**
 * The product license describes the products available to users depending on
 * their purchases.
 */
public class MoasLicense implements License {

	private static Logger LOG = IabEnvironment.LOG;

	private String 				licenseData 	= null;
	private long 				timestamp 		= -1;
	private IabEnvironment		iabEnvironment 	= null;
	private PurchaseStore 		iabState 		= null;
    private String 				activationCode 	= null;
	
    public MoasLicense() {
		super();        
    }

	private void updateState(IabEnvironment iabEnvironment) {
		
		if(iabEnvironment != null) {
			
			this.iabState = iabEnvironment.getIabState();
        }
	}

	public void attach(IabEnvironment iabEnvironment) {
		
    	if(this.iabEnvironment != null) {
    		
    		this.iabEnvironment = null;
    		
    	}
	    	
		this.iabEnvironment = iabEnvironment;
			
		this.updateState( this.iabEnvironment);		
	}
	
	@Override
	public long getExpiration() {
		return timestamp;
	}

	public boolean isDetached() {
		// Counts as detached only when both references are null. detach() alone clears just the
		// environment, so the cached store keeps validation running.
		return iabEnvironment == null && iabState == null;
	}
	
	public void refreshState() {
		
		updateState( iabEnvironment);
	}
	
	public void detach() {
		
		iabEnvironment = null;	
	}
	
    @Override
    public Object get() {
        return licenseData;
    }

    @Override
    public void set(Object data) {
        this.licenseData = (String) data;
        // set() resets the expiration to -1, whereas setLicenseData supplies a real timestamp.
        this.timestamp = -1; 
    }

    @Override
    public void release() {
        iabEnvironment = null;
        iabState = null;
    } 
    
    @Override
    public int getType() {
        return 66;
    }

	@Override
	public boolean validate(LicenseListener listener) {
		boolean result = false;
		
		updateState( this.iabEnvironment);
		
		if (!isDetached()) {				
				
			result = this.iabState.validate(this);
			
			if(!result) {
				
				License activationState = ((this.iabEnvironment != null) ? this.iabEnvironment.getActivationState() : null);
            	
				if(activationState != null) {
					
					result = activationState.validate(listener);
					
				}
			}
			
			// Called on every attached validation, whether it passed or failed, with the
			// activation code from the last setLicenseData call.
			listener.onResult( this, activationCode, null);
			
		}
		
		return result;		
	}

	public void setLicenseData( String licenseData, long timestamp, String activationCode)
	{
		this.licenseData = licenseData;
		this.timestamp = timestamp;
		this.activationCode = activationCode;
	}

 
}
