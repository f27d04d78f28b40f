package org.calneno.server.data;

/**
 * One contact of a ContactList, so the list can be sorted by name.
 */
public class ContactData {
	private String names;
	private String email;
	private String phone;

	public String getNames() {
		return names;
	}

	public void setNames(String names) {
		this.names = names;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
