/*
 * Holds a user name and password pair that is set once in the constructor and only ever read back
 * through the two getters.
 */
package uk.co.cytarix.android.utilclasses;

/**
 * The user name and password saved from the last successful login.
 */
public class UserCredentials {

	private final String userName;
	private final String password;

	public UserCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

}
