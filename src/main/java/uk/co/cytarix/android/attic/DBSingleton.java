/*
 * Holds one lazily created shared instance whose only state is a ReentrantLock, made in the
 * private constructor and reported through toString.
 */
package uk.co.cytarix.android.attic;

import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.builder.ToStringBuilder;

@Deprecated
public class DBSingleton {
	private static final String TAG = DBSingleton.class.getSimpleName();
	
	private static DBSingleton instance = null;
	private ReentrantLock lock;

	private DBSingleton(){
		lock = new ReentrantLock();
	}
	
	
	/**
	 * Creates the instance on the first call and hands back that same object on every later call.
	 */
	public static DBSingleton getInstance(){
		if (instance == null){
			instance= new DBSingleton();
		}
		return instance;
	}
	

	@Override
	public String toString(){
		return new ToStringBuilder(this).append("Lock", lock.toString()).toString();
	}
}
