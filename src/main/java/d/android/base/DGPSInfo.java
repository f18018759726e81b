/*
 * Holds one location reading as plain public fields: position, altitude, accuracy, speed, two
 * timestamps and three status flags.
 */
package d.android.base;

import java.util.Date;

public class DGPSInfo
{
	public double Lat;
	public double Long;
	public double Alt;
	public double Accuracy;
	public double SpeedKMH;
	public Date   GPSTime;
	public Date   DeviceTime;
	public boolean IsActive;
	public boolean IsEnabled;
	public boolean HasChanged;
	
	public DGPSInfo()
	{
		Lat = 0;
		Long= 0;
		Alt = 0;
		// Accuracy starts at -1 while the other numbers start at 0; both timestamps are set to the
		// time of construction rather than left null.
		Accuracy= -1;
		SpeedKMH= 0;
		IsActive = false;
		IsEnabled= false;
		GPSTime = new Date();
		DeviceTime = new Date();
		HasChanged = false;
	}
	public DGPSInfo(double lat, double lon, double alt, double accuracy, double speedKmh, Date gpsTime, Date deviceTime, boolean IsActive, boolean IsEnabled, boolean HasChanged)
	{
		this.Lat = lat;
		this.Long = lon;
		this.Alt = alt;
		this.Accuracy = accuracy;
		this.SpeedKMH = speedKmh;
		this.GPSTime = gpsTime;
		this.DeviceTime = deviceTime;
		this.IsActive = IsActive;
		this.IsEnabled = IsEnabled;
		this.HasChanged = HasChanged;
	}
	/**
	 * The copy shares the same two Date objects with this one, so changing a Date through either
	 * object changes both.
	 */
	public DGPSInfo clone()
	{
		return new DGPSInfo(Lat,Long,Alt,Accuracy,SpeedKMH,GPSTime,DeviceTime, IsActive,IsEnabled,HasChanged);
	}
}
