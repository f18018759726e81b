/*
 * Builds a game's configuration and content from the raw XML resource game_init. Timing values
 * come from the game element. A Ressource is made for each keyed element of resourceList, then a
 * BuildingType for each element of buildingList, along with its resource-effect lists and the
 * building keys it releases or unreleases. Resources are parsed before buildings because building
 * entries look resources up by key with rc.getRes. New controllers replace any already on the
 * game. createFirstBuilding then adds the "hauptquartier" building, which needs the bc made here.
 */
package d.android.settlers1.controllers;

import d.android.base.DTranslate;
import d.android.base.DXml;
import d.android.settlers1.R;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class GameInitialisator
{
	public static void createGame(Game game)
	{
		Document doc = DXml.XMLfromString(DTranslate.getRawTextUTF8(R.raw.game_init));
		Node n = doc.getElementsByTagName("game").item(0);
		String key;
		// When an attribute is missing, the defaults apply: a 3600 ms income step, a one-hour
		// display interval and a 2-second refresh.
		game.incomeIntervalMilliSeconds = DXml.getAttribute(n, "incomeIntervalMilliSeconds",3600);
		game.incomeDisplayIntervalMilliSeconds = DXml.getAttribute(n, "incomeDisplayIntervalMilliSeconds",60*60*1000);
		game.refreshIntervalSeconds = DXml.getAttribute(n, "refreshIntervalSeconds",2);
		game.vibrateTime=20;
		// Scales only the onIncomeResources amounts; for example, factor 2.0 and currentAmount 1.5
		// store 3.0.
		double incomeFactor = DXml.getAttribute(n, "incomeFactor",1.0);
		// Child lists include text nodes, so each loop below skips any node that is not an
		// element.
		n=doc.getElementsByTagName("resourceList").item(0).getFirstChild();
		Node n0=doc.getElementsByTagName("buildingList").item(0).getFirstChild();
		RessourceController rc = new RessourceController();
		game.rc = rc;
		BuildingController bc=new BuildingController();
		game.bc=bc;
		while (n!=null)
		{
			if (n.getNodeType()==Node.ELEMENT_NODE)
			{
				String name = DXml.getAttribute(n, "name");
				key = DXml.getAttribute(n, "key");
				String descr = DXml.getAttribute(n, "descr");
				String icon = DXml.getAttribute(n, "icon");
				String show = DXml.getAttribute(n, "show");
				int minPresent = DXml.getAttribute(n, "minPresent",0);
				int maxPresent = DXml.getAttribute(n, "maxPresent",0);
				int criticalAmount = DXml.getAttribute(n, "criticalAmount",100);
				// An empty icon or name falls back to the key.
				if (icon.equals("")) icon=key;
				if (name.equals("")) name=key;
				// Resource entries without a key are skipped; the rest start with current and max
				// amounts of 0.
				if (!key.equals(""))
				{
					Ressource r=new Ressource(new RessourceType(name, descr,key,DTranslate.getResId("drawable",icon,R.drawable.icon)),0,0);
					rc.ressources.add(r);
					// With show="1" the resource is released from the start and flagged
					// alwaysReleased.
					if (show.equals("1"))
					{
						r.ressourceType.isReleased=true;
						r.ressourceType.alwaysReleased=true;
					}
					r.ressourceType.minPresent=minPresent;
					r.ressourceType.maxPresent=maxPresent;
					r.ressourceType.criticalAmount=criticalAmount;
				}
			}
			n=n.getNextSibling();
		}
		while (n0!=null)
		{
			if (n0.getNodeType()==Node.ELEMENT_NODE)
			{
				key = DXml.getAttribute(n0, "key");
				String name = DXml.getAttribute(n0, "name");
				String multiName = DXml.getAttribute(n0, "multiName");
				String descr = DXml.getAttribute(n0, "descr");
				String icon = DXml.getAttribute(n0, "icon");
				int minAmount = DXml.getAttribute(n0, "minAmount",0);
				int maxAmount = DXml.getAttribute(n0, "maxAmount",0);
				int initialAmount = DXml.getAttribute(n0, "initialAmount",0);
				int allowRemove = DXml.getAttribute(n0, "allowRemove",1);
				int showReleasedBuildings = DXml.getAttribute(n0, "showReleasedBuildings",1);
				if (icon.equals("")) icon=key;
				if (name.equals("")) name=key;
				// Unlike resources, buildings are created whether or not a key is given.
				BuildingType buildingType=new BuildingType(bc, name, multiName, descr,key, minAmount, maxAmount, DTranslate.getResId("drawable",icon,R.drawable.icon));
				if (allowRemove==0) buildingType.allowRemove=false;
				buildingType.initialAmount=initialAmount;
				buildingType.showReleasedBuildings=showReleasedBuildings;
				Node n1, n2;
				// Each child element's name picks a category, for example onAddResources, and its
				// own element children give the key and amounts; unknown category names add
				// nothing.
				n1=n0.getFirstChild();
				while (n1!=null)
				{
					if (n1.getNodeType()==Node.ELEMENT_NODE)
					{
						String nodeName=n1.getNodeName();
						n2=n1.getFirstChild();
						while (n2!=null)
						{
							if (n2.getNodeType()==Node.ELEMENT_NODE)
							{
								// Reuses key for the resource or building key of the inner entry.
								key = DXml.getAttribute(n2, "key");
								double currentAmount = DXml.getAttribute(n2, "currentAmount",0.0);
								double resMaxAmount = DXml.getAttribute(n2, "maxAmount",0.0);
								if (nodeName.equals("onAddResources"))
								{
									buildingType.onAddRessources.add(new Ressource(rc.getRes(key),currentAmount,resMaxAmount));
								}
								else if (nodeName.equals("onRemoveResources"))
								{
									buildingType.onRemoveRessources.add(new Ressource(rc.getRes(key),currentAmount,resMaxAmount));
								}
								else if (nodeName.equals("onIncomeResources"))
								{
									buildingType.onIncomeRessources.add(new Ressource(rc.getRes(key),currentAmount*incomeFactor,resMaxAmount*incomeFactor));
								}
								else if (nodeName.equals("onAddIncreaseResources"))
								{
									buildingType.onAddIncreaseRessource.add(new Ressource(rc.getRes(key),currentAmount,resMaxAmount));
								}
								else if (nodeName.equals("onAddAddIncreaseResources"))
								{
									buildingType.onAddAddIncreaseRessource.add(new Ressource(rc.getRes(key),currentAmount,resMaxAmount));
								}
								else if (nodeName.equals("releasedBuildings"))
								{
									// Released and unreleased buildings are stored as key strings,
									// because later buildings may not exist yet.
									buildingType.releasedBuildings.add(key);
								}
								else if (nodeName.equals("unreleasedBuildings"))
								{
									buildingType.unreleaseBuildings.add(key);
								}
							}
							n2=n2.getNextSibling();
						}
					}
					n1=n1.getNextSibling();
				}
				bc.buildings.add(buildingType);
			}
			n0=n0.getNextSibling();
		}
		
		// Once every building exists, each released and unreleased key is passed to
		// bc.getBuilding, and the result is discarded.
		for (BuildingType bt:bc.buildings)
		{
			for (String b:bt.releasedBuildings)
			{
				bc.getBuilding(b);
			}
			for (String b:bt.unreleaseBuildings)
			{
				bc.getBuilding(b);
			}
		}
	}
	public static void createFirstBuilding(Game game)
	{
		game.bc.add("hauptquartier");
	}
}
