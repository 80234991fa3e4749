/*
 * Holds one ProfileData and stores it through a KeyValueStore keyed by device address. loadProfile
 * replaces the held profile with the stored one, and saveProfile writes it back. clone and
 * deepCopy both return a copy whose profile comes from copy().
 */
package com.teltalor.het.ble;

public class DeviceProfile implements Cloneable {
	private ProfileData profile = null;
	private KeyValueStore<ProfileData> store = new KeyValueStore<ProfileData>("bluetooth");

	@Override
	public Object clone() {
		return this.deepCopy();
	}
	
	public DeviceProfile()
	{
		profile = new ProfileData();
	}
	
	public DeviceProfile(ProfileData in_profile)
	{
		if (in_profile != null)
		{
			profile = in_profile;
		}
		else
			profile = null;
	}
	
	public ProfileData getProfile() { return profile; }

	@Override
	public synchronized String toString() {
		String s = "";
		if (profile != null)
			s += profile.toString();
		return s;
	}

	public synchronized DeviceProfile deepCopy() {
		DeviceProfile p = null;
		try {
			// The field copy shares the store reference with the original. The class implements
			// Cloneable, so the catch branch cannot run and p is never null.
			p = (DeviceProfile) super.clone();
			
			if (profile != null)
				p.profile = profile.copy();
			else
				p.profile = null;
			
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return p;
	}
	
	public synchronized boolean loadProfile(String address) {
		profile = store.loadFromFile(address);
		// A null load result also clears the previous profile, so later saves return false.
		return (profile != null);
	}
	
	public synchronized boolean saveProfile(String address) {
		if (profile == null)
			return false;
		
		return store.saveToFile(address, profile);
	}	
}
