/*
 * Keeps application-wide settings as string key/value pairs in one shared instance.
 * getSystemProperty creates the instance on its first call and fills every key with its default
 * through initProperty; later calls return that same instance. Values live in the properties map
 * inherited from AbsProperty, under the key constants declared here.
 */
package com.norsavan.client.dbpojo;

public class SystemProperty extends AbsProperty {
	public static final String SYSTEM_PASSWORD="system_password";
	public static final String SYSTEM_SEQUENCE="system_sequence";
	public static final String MAX_LIMIT_TRAFFIC="max_limit_traffic";
	public static final String VERSION="version";
	public static final String IS_LOAD_MORE="is_load_more";
	public static final String EMAIL_SUBJECT_PREFIX="email_subject_prefix";
	public static final String IS_AUTO_CHECKUPDATE="is_auto_checkupdate";
	public static final String IS_AUTO_START="is_auto_start";
	public static final String IS_OPEN_DRAG="is_open_drag";
	public static final String NEWMAIL_IS_VIBRATE="newmail_is_vibrate";
	public static final String NEWMAIL_IS_VOICE="newmail_is_voice";
	public static final String NEWMAIL_RING="newmail_ring";
	public static final String IS_READ_SHORT="is_read_short";
	private static SystemProperty property;
	/**
	 * Defaults are written only when the instance is first created, so values changed later are
	 * not reset by further calls.
	 */
	public static SystemProperty getSystemProperty(){
		if(property==null){
			property=new SystemProperty();
			property.initProperty();
		}
		return property;
	}
	
	private void initProperty(){
		addProperty(SYSTEM_PASSWORD, "");
		addProperty(SYSTEM_SEQUENCE, "-1");
		addProperty(MAX_LIMIT_TRAFFIC, "0");
		addProperty(VERSION, "1.1");
		addProperty(IS_LOAD_MORE, "0");
		addProperty(EMAIL_SUBJECT_PREFIX, "0");
		addProperty(IS_AUTO_CHECKUPDATE, "0");
		addProperty(IS_AUTO_START, "0");
		addProperty(IS_OPEN_DRAG, "0");
		addProperty(NEWMAIL_IS_VIBRATE, "-1");
		addProperty(NEWMAIL_IS_VOICE, "-2");
		addProperty(NEWMAIL_RING, "-2");
		addProperty(IS_READ_SHORT, "0");

	}
	
	/**
	 * Stores the value, replacing any earlier value for the key, and returns 1 in every case.
	 */
	@Override
	public int addProperty(String key,String value) {
		properties.put(key, value);
		return 1;
	}

	@Override
	public String toString() {
		return "SystemProperty [properties=" + properties + "]";
	}

}
