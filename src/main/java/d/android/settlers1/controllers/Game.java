/*
 * Runs the game clock and holds the game state: the building and resource controllers, which
 * GameInitialisator creates from configuration, and the timing values it reads. calculate moves
 * gameTime forward one income interval per call to rc.calculateIncome until it reaches the current
 * time. saveDB and loadDB copy building and resource state to and from two SQLite tables through
 * the same column layouts. loadDB updates objects that already exist, found by key, so the
 * constructor (start) must have run first. The game start time is kept apart from gameTime, in
 * settings.
 */
package d.android.settlers1.controllers;

import d.android.base.DSQLite;
import d.android.base.DSettings;
import d.android.base.DTable;
import d.android.base.DTimer;
import d.android.base.DTranslate;
import d.android.base.DVibrate;
import d.android.settlers1.R;

import java.util.Date;

public class Game
{
	public DTimer timer;
	
	public BuildingController bc;
	public RessourceController rc;
	/**
	 * Epoch milliseconds up to which income has been calculated; each calculation step adds one
	 * income interval.
	 */
	public Long gameTime;
	
	/**
	 * Length of one income step in milliseconds; getCalculateCount divides by it, so it must not
	 * be zero.
	 */
	public int incomeIntervalMilliSeconds;
	public int incomeDisplayIntervalMilliSeconds;
	public int refreshIntervalSeconds;
	public int vibrateTime;
	/**
	 * Display interval divided by income interval, computed together with intervalText; for
	 * example, 3,600,000 / 3600 gives 1000.
	 */
	private double intervalFactor;

	/**
	 * Null means the text and intervalFactor have not been computed yet.
	 */
	private String intervalText=null;
	private Long gameStartTime=null;
	/**
	 * Lock object that getGameStartTime and setGameStartTime synchronize on.
	 */
	private Integer gameTimeSerializer=-145;
		
	public Game(Long gameTime)
	{
		start(gameTime);
	}
	
	public void vibrate()
	{
		DVibrate.vibrate(this.vibrateTime);
	}
	
	/**
	 * Counts the whole income intervals between gameTime and now. If more than a week has passed,
	 * gameTime is first moved forward so that at most one week counts, which also limits how far a
	 * later calculate call catches up.
	 */
	public int getCalculateCount()
	{
		Date now=new Date();
		long delta=now.getTime()-this.gameTime;
		long maxDelta=(long)1000*60*60*24*7;//1 Woche Maximum
		if (delta>maxDelta)
		{
			delta=maxDelta;
			this.gameTime=now.getTime()-delta;
		}
		// The long division runs before Math.round, so the remainder is dropped: 9000 ms over a
		// 3600 ms interval gives 2.
		return Math.round(delta/this.incomeIntervalMilliSeconds);
	}
	
	public void calculate()
	{
		calculate(Integer.MAX_VALUE);
	}
	
	/**
	 * Calls calculateIncome once per interval until gameTime reaches now or the step budget is
	 * used up; because gameTime is advanced each step, a later call resumes where this one
	 * stopped. If gameTime is behind, at least one step runs even when maxCalculations is 0 or
	 * negative.
	 */
	public void calculate(int maxCalculations)
	{
		// Now is read once, so time that passes during the loop is not chased.
		Long now=new Date().getTime();
		while(this.gameTime<now)
		{
			this.rc.calculateIncome();
			
			maxCalculations--;
			this.gameTime+=this.incomeIntervalMilliSeconds;
			if (maxCalculations<=0)
			{
				break;
			}
		}
	}
	
	public double getIntervalFactor()
	{
		synchronized (this)
		{
			// The factor is only computed inside getIntervalText; that call takes the same
			// monitor, which is reentrant.
			if (this.intervalText==null)
			{
				this.getIntervalText();
			}
			return this.intervalFactor;
		}
	}
	
	/**
	 * Builds the tooltip suffix once and caches it. Below one second it shows fractions of a
	 * second, below a minute whole seconds, below an hour minutes to one decimal, and above an
	 * hour hours to one decimal; a non-positive interval gives an empty string.
	 */
	public String getIntervalText()
	{
		synchronized (this)
		{
			if (this.intervalText==null)
			{
				String s="";
				// Dividing as doubles keeps the fraction that int division would drop.
				this.intervalFactor=new Double(this.incomeDisplayIntervalMilliSeconds)/new Double(this.incomeIntervalMilliSeconds);
				int displayInterval=this.incomeDisplayIntervalMilliSeconds;
				if (displayInterval>0)
				{
					if (displayInterval<1000)
					{
						s=" "+DTranslate.getStr(R.string.tooltip_pro)+" "+Num.toStr(((double)displayInterval)/1000)+" "+DTranslate.getStr(R.string.tooltip_sekunden);
					} 
					else if (displayInterval==1000) 
					{
						s=" "+DTranslate.getStr(R.string.tooltip_pro)+" "+DTranslate.getStr(R.string.tooltip_sekunde);
					}
					else if(displayInterval<(1000*60))
					{
						s=" "+DTranslate.getStr(R.string.tooltip_pro)+" "+Integer.toString(displayInterval/1000)+" "+DTranslate.getStr(R.string.tooltip_sekunden);
					}
					else if (displayInterval==(1000*60))
					{
						s=" "+DTranslate.getStr(R.string.tooltip_pro)+" "+DTranslate.getStr(R.string.tooltip_minute);
					}
					else if (displayInterval<(1000*60*60))
					{
						// Example: 90,000 ms gives 90 / 6.0 = 15, which rounds to 15 and divides
						// by 10.0 to give 1.5 minutes.
						s=" "+DTranslate.getStr(R.string.tooltip_pro)+" "+Num.toStr(Math.round(displayInterval/1000/6.0)/10.0)+" "+DTranslate.getStr(R.string.tooltip_minuten);
					}
					else if (displayInterval==(1000*60*60))
					{
						s=" "+DTranslate.getStr(R.string.tooltip_pro)+" "+DTranslate.getStr(R.string.tooltip_stunde);
					}
					else if (displayInterval>(1000*60*60))
					{
						// Example: 5,400,000 ms gives 5400 / 360.0 = 15, so 1.5 hours.
						s=" "+DTranslate.getStr(R.string.tooltip_pro)+" "+Num.toStr(Math.round(displayInterval/1000/360.0)/10.0)+" "+DTranslate.getStr(R.string.tooltip_stunden);					
					}
				}
				// The result is cached even when empty, so later changes to the interval fields do
				// not change the text or the factor.
				this.intervalText=s;
			}
			return this.intervalText;
		}
	}
	
	/**
	 * createGame must run before createFirstBuilding, because it creates the bc that the first
	 * building is added to.
	 */
	public void start(Long gameTime)
	{
		this.gameTime=gameTime;
		GameInitialisator.createGame(this);
		GameInitialisator.createFirstBuilding(this);
	}
	
	/**
	 * Keeps the loaded configuration and existing controllers, resets them, and adds the first
	 * building again, without reading the XML again.
	 */
	public void restart(Long gameTime)
	{
		this.gameTime=gameTime;
		this.bc.restart();
		this.rc.restart();
		GameInitialisator.createFirstBuilding(this);
	}
	
	/**
	 * saveDB and loadDB both build their tables here, so the column names and types match on both
	 * sides.
	 */
	private DTable createEmptyBuildingsTable()
	{
		DTable t=new DTable("buildings");
		t.addColumn("key",DTable.DType.STRING);
		t.addColumn("isreleased",DTable.DType.BOOLEAN);
		t.addColumn("currentamount",DTable.DType.INTEGER);
		t.addColumn("productivity",DTable.DType.DOUBLE);
		t.addColumn("lastSuccessProductionIntervals",DTable.DType.LONG);
		return t;
	}
	
	private DTable createEmptyRessourceTable()
	{
		DTable t=new DTable("ressources");
		t.addColumn("key",DTable.DType.STRING);
		t.addColumn("currentamount",DTable.DType.DOUBLE);
		t.addColumn("maxamount",DTable.DType.DOUBLE);
		t.addColumn("incomeDelta",DTable.DType.DOUBLE);
		t.addColumn("incomeAdd",DTable.DType.DOUBLE);
		t.addColumn("incomeSub",DTable.DType.DOUBLE);
		t.addColumn("isreleased",DTable.DType.BOOLEAN);
		t.addColumn("consumingbuildings",DTable.DType.STRING);
		t.addColumn("producingbuildings",DTable.DType.STRING);
		t.addColumn("realIncome",DTable.DType.DOUBLE);
		t.addColumn("lastRealIncome",DTable.DType.DOUBLE);
		return t;
	}
	
	/**
	 * Inside one transaction, each table is dropped and rewritten in full from the in-memory
	 * buildings and resources.
	 */
	public void saveDB()
	{
		try 
		{
			DSQLite.open();
			DSQLite.beginTransaction();
			DTable t;
			DTable.DRow row;
			
			t=this.createEmptyBuildingsTable();
			for (BuildingType bt : bc.buildings)
			{
				row=t.newRow();
				row.setString("key", bt.key);
				row.setBoolean("isreleased", bt.isReleased);
				row.setInteger("currentamount", bt.currentAmount);
				row.setDouble("productivity", bt.productivity);
				row.setLong("lastSuccessProductionIntervals", bt.getLastSuccessProductionIntervals());
				t.addRow(row);
			}			
			t.dropFromDb();
			t.saveToDb(false);
			
			t=this.createEmptyRessourceTable();
			for (Ressource res : rc.ressources)
			{
				row=t.newRow();
				row.setString("key", res.ressourceType.key);
				row.setDouble("currentamount", res.currentAmount);
				row.setDouble("maxamount", res.maxAmount);
				row.setDouble("incomeDelta", res.ressourceType.getIncomeDelta());
				row.setDouble("incomeAdd", res.ressourceType.getIncomeAdd());
				row.setDouble("incomeSub", res.ressourceType.getIncomeSub());
				row.setBoolean("isreleased", res.ressourceType.isReleased);
				row.setDouble("realIncome", res.realIncome);
				row.setDouble("lastRealIncome", res.lastRealIncome);
				// Building keys are joined with a trailing separator, for example "mine|farm|";
				// loadDB splits them on the pipe again.
				String temp="";
				for (BuildingType bt : res.ressourceType.consumingBuildings)
				{
					temp+=bt.key+"|";
				}
				row.setString("consumingbuildings", temp);
				temp="";
				for (BuildingType bt : res.ressourceType.producingBuildings)
				{
					temp+=bt.key+"|";
				}
				row.setString("producingbuildings", temp);
				t.addRow(row);
			}
			t.dropFromDb();
			t.saveToDb(false);
			
			DSQLite.endTransaction();
		} 
		catch(Exception e) {}
		
		// Reached whether or not saving threw.
		DSQLite.close();
	}

	/**
	 * Loads resources first, then buildings, and applies each row to the object that has the same
	 * key. If any step throws, all tables are dropped and the game restarts with the clock set to
	 * now.
	 */
	public void loadDB()
	{
		try
		{
			DSQLite.open();
			
			DTable t=this.createEmptyRessourceTable();					
			t.loadFromDb("ressources","",null);
			for(DTable.DRow row:t.getRows())
			{
				String key=row.getString("key");
				double currentamount=row.getDouble("currentamount");
				double maxamount=row.getDouble("maxamount");
				double incomeDelta=row.getDouble("incomeDelta");
				double incomeAdd=row.getDouble("incomeAdd");
				double incomeSub=row.getDouble("incomeSub");
				boolean isreleased=row.getBoolean("isreleased");
				double realIncome=row.getDouble("realIncome");
				double lastRealIncome=row.getDouble("lastRealIncome");
				
				String consumingbuildings = row.getString("consumingbuildings");
				// The pipe is escaped because split takes a regex. Trailing empty parts are
				// removed, but an empty stored string still yields one empty element, which the
				// loop below skips.
				String[] temp = consumingbuildings.split("\\|");
				String producingbuildings = row.getString("producingbuildings");
				String[] tempProducing = producingbuildings.split("\\|");
				
				Ressource res = this.rc.getRes(key);
				res.ressourceType.isReleased=isreleased;
				res.currentAmount=currentamount;
				res.maxAmount=maxamount;

				res.ressourceType.setIncomeDelta(incomeDelta);
				res.ressourceType.setIncomeAdd(incomeAdd);
				res.ressourceType.setIncomeSub(incomeSub);

				res.realIncome=realIncome;
				res.lastRealIncome=lastRealIncome;
				
				for (int i=0; i<temp.length; i++)
				{
					String bKey=temp[i];
					if (!bKey.equals(""))
					{
						res.ressourceType.addConsumingBuildings(this.bc.getBuilding(bKey));
					}
				}
				for (int i=0; i<tempProducing.length; i++)
				{
					String bKey=tempProducing[i];
					if (!bKey.equals(""))
					{
						res.ressourceType.addProducingBuildings(this.bc.getBuilding(bKey));
					}
				}
			}
		    
			t=this.createEmptyBuildingsTable();
			t.loadFromDb("buildings","",null);
			for(DTable.DRow row:t.getRows())
			{
				String key=row.getString("key");
				boolean isreleased=row.getBoolean("isreleased");
				int currentamount = row.getInteger("currentamount");
				double productivity=row.getDouble("productivity");
				long lastSuccessProductionIntervals=row.getLong("lastSuccessProductionIntervals");
				BuildingType bt = this.bc.getBuilding(key);
				// Adds buildings one at a time with add(true) until the saved count is reached; a
				// count already at or above it stays unchanged.
				while (bt.currentAmount<currentamount)
				{
					bt.add(true);
				}
				bt.isReleased=isreleased;
				bt.productivity=productivity;
				bt.setLastSuccessProductionIntervals(lastSuccessProductionIntervals);
			}
			
			// The texts are rebuilt only after both loops, once the consuming and producing lists
			// are filled.
			for (Ressource res : this.rc.ressources)
			{
				res.ressourceType.calculateConsumingBuildingsText();
				res.ressourceType.calculateProducingBuildingsText();
			}
		}
		catch (Exception e)
		{
			DSQLite.dropAllTables();
			this.restart(new Date().getTime());		
		}
		
		DSQLite.close();
	}

	/**
	 * Loads the start time lazily; a stored 0 means none is saved yet, so the current time is
	 * stored and used.
	 */
	public long getGameStartTime()
	{
		synchronized (this.gameTimeSerializer)
		{
			if (this.gameStartTime==null)
			{
				this.gameStartTime=DSettings.readLong("gameStartTime", 0);
				if (this.gameStartTime==0)
				{
					this.gameStartTime=new Date().getTime();
					DSettings.writeLong("gameStartTime", gameStartTime);
				}
			}
			return this.gameStartTime;
		}
	}

	/**
	 * Setting a new start time also resets the stored score progress and score time to 0.
	 */
	public void setGameStartTime(long time)
	{
		synchronized (this.gameTimeSerializer)
		{
			this.gameStartTime=time;
			DSettings.writeLong("gameStartTime", gameStartTime);
			DSettings.writeInt("gameScoreProgress", 0);
			DSettings.writeLong("gameScoreTime", 0);
		}
	}
}
