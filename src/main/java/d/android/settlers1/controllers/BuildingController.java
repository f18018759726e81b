package d.android.settlers1.controllers;

import java.util.Iterator;
import java.util.LinkedList;

public class BuildingController
{	
	public LinkedList<BuildingType> buildings = new LinkedList<BuildingType>();
	  
	//Hämta byggnad genom att ange byggnadens nyckel
	public BuildingType getBuilding(String key)
	{
		// Linear scan, so the first type with a matching key wins if keys repeat.
		for(BuildingType bt : buildings)
		{
			if(bt.key.equals(key))
			{
				return bt;	
			}		
		}
		
		// An unknown key is treated as a programming error, so add and remove throw rather than
		// return false.
		throw new RuntimeException("Building \"" + key + "\" does not exist");
	}
	
	//Hämta byggnaden i listan som är lika med den angivna byggnadstypen
	public BuildingType getBuilding(BuildingType btToMatch)
	{
		BuildingType btReturn = null;
		
		for(BuildingType bt : buildings)
		{
			if(bt.equals(btToMatch))
			{
				btReturn = bt;	
				break;
			}		
		}
		// Unlike the key lookup, a missing match returns null instead of throwing.
		return btReturn;
	}
	
	//Lägg till byggnad
	public boolean add(String buildingKey)
	{
		BuildingType building = getBuilding(buildingKey); 				
		return building.add();		
	}
	
	//Ta bort byggnad
	public boolean remove(String buildingKey)
	{
		BuildingType building = getBuilding(buildingKey); 		
		return building.remove();				
	}	
	
	//Starta om alla byggnader
	public void restart()
	{			
		for(BuildingType bt : buildings)
		{			
			bt.restart();
		}		
	}
	
	public int countReleasedBuildings()
	{
		int count = 0;
		
		for(BuildingType buildingToRelease : buildings)
		{
			if(buildingToRelease.isReleased) count++;				
		}
		
		return count;
	}
	
	/**
	 * Counts released types plus unreleased types that some already released type can release. The
	 * check is one step only and is quadratic in the list size.
	 */
	public int countAllBuildings()
	{
		int count = 0;
		
		for(BuildingType buildingToRelease : buildings)
		{			
			//Är byggnaden släppt
			if(buildingToRelease.isReleased)
			{
				count++;
			}
			//Om den inte är släppt
			else
			{			
				for(BuildingType releasingBuilding : buildings)
				{
					//Om en tillgänglig byggnad släpper byggnaden
					if(releasingBuilding.isReleased && releasingBuilding.canReleaseBuilding(buildingToRelease.key, buildings.size()))
					{
						count++;
						break;
					}				
				}						
			}
		}			
		return count;		
	}
	
	public interface InitBuildingTypeListener
	{
		void onInitBuildingTypes(LinkedList<BuildingType> buildingTypes);		
	}	
}
