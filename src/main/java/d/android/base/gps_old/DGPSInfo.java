/*
 * Mutable snapshot of one position reading and provider flags; DGPS overwrites a single instance
 * in place and hands that same object to each listener.
 */
package d.android.base.gps_old;

import java.util.Date;

public class DGPSInfo 
{
	public double Lat = 0, Long = 0, Alt = 0, Accuracy = -1, SpeedKMH = 0;
	public Date GPSTime = new Date(), DeviceTime = new Date();
	public boolean IsActive = false;
	public boolean IsEnabled = false;
	public boolean HasChanged = false;

	public DGPSInfo() { /* NO CODE */ }
	public DGPSInfo( 
			double Lat,
			double Long,
			double Alt,
			double Accuracy,
			double SpeedKMH,
			Date GPSTime,
			Date DeviceTime,
			boolean IsActive, boolean IsEnabled, boolean HasChanged ) { 
		this.Lat = Lat;
		this.Long = Long;
		this.Alt = Alt;
		this.Accuracy = Accuracy;
		this.SpeedKMH = SpeedKMH;
		this.GPSTime = GPSTime;
		this.DeviceTime = DeviceTime;
		this.IsActive = IsActive; 
		this.IsEnabled = IsEnabled;
		this.HasChanged = HasChanged;
	}

	/**
	 * Copies the fields into a new object that keeps its values after DGPS overwrites the shared
	 * one; both Dates are shared, not duplicated.
	 */
	@Override
	public DGPSInfo clone() {
		return new DGPSInfo( 
				this.Lat,
				this.Long,
				this.Alt,
				this.Accuracy,
				this.SpeedKMH,
				this.GPSTime,
				this.DeviceTime,
				this.IsActive, 
				this.IsEnabled,
				this.HasChanged);
	}
} // CLASS
