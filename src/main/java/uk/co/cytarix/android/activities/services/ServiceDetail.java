/*
 * Describes how a service is to be scheduled (its numeric id, start delay, repeat flag and period)
 * and copies these to and from Intent extras so they can travel with a broadcast. The setters
 * return the same object so they can be chained, as in new
 * ServiceDetail().setRepeating(true).setDelay(FIVE_SECONDS).setPeriod(ONE_MINUTE).
 */
package uk.co.cytarix.android.activities.services;

import android.content.Intent;

import java.io.Serializable;

public class ServiceDetail implements Serializable{
    private static final long serialVersionUID = -2761010372278845969L;
    final static String THIS = ServiceDetail.class.getName();
    /**
     * Each key is this class's full name plus a suffix, so SERVICE is the class name followed by
     * .SERVICE.
     */
    public final static String SERVICE =  THIS.concat(".SERVICE");
    public final static String REPEAT =  THIS.concat(".REPEAT");
    public final static String DELAY =  THIS.concat(".DELAY");
    public final static String PERIOD =  THIS.concat(".PERIOD");

    /**
     * Defaults to -1, for which ServiceManager.Service.getService finds no service. The Intent
     * constructor instead falls back to 0 when the extra is absent, and 0 is the SYNC id.
     */
    private int mService = -1;
    private long mDelay = 0;
    private boolean mIsRepeating = false;
    private long mPeriod = 0;
    
    public ServiceDetail() {
	
    }	
    
    public ServiceDetail(int serviceId) {
	mService = serviceId;
    }
    
    /**
     * Construct the service parameters from intent's extras
     * @param i  An Intent holding an extra entries
     */
    public ServiceDetail(Intent i){
	mService = i.getIntExtra(SERVICE, 0);
	mIsRepeating = i.getBooleanExtra(REPEAT, false);
	mDelay = i.getLongExtra(DELAY, 0);
	mPeriod = i.getLongExtra(PERIOD, 0);
    }

    public ServiceManager.Service getService() {
	return ServiceManager.Service.getService(mService);
    }

    public long getDelay() {
        return mDelay;
    }
     public long getPeriod() {
        return mPeriod;
    }

    public boolean isRepeating() {
	return mIsRepeating;
    }

    public ServiceDetail setDelay(long delay) {
	mDelay = delay;
	return this;
    }
    
    public ServiceDetail setPeriod(long period) {
	mPeriod = period;
	return this;
    }
    
    public ServiceDetail setRepeating(boolean repeating) {
	mIsRepeating = repeating;
	return this;
    }
    
    public void setExtras(Intent i){
	i.putExtra(SERVICE, mService);
	i.putExtra(REPEAT, mIsRepeating);
	i.putExtra(DELAY, mDelay);
	i.putExtra(PERIOD, mPeriod);
	
    }
}
