package unnamed;

import java.io.DataInputStream;

/*This class represents a character talent.*/
public final class Talent
{
	/*----------------------------Attributes----------------------------*/
	public byte level;	//current level
	/**
	 * level and maxLevel are signed bytes, so levels stay within 0 to 127.
	 */
	public byte maxLevel;
	public byte[][] requirements;	//list of requirements
	/**
	 * Each row is {effect name index, unit index, value per level}; unit 9 marks a flag instead of
	 * a number.
	 */
	public byte[][] effects;	//list of effects, columns are Modifier index, effect units index in Game.effectUnits, value modifier per level
	public byte gridRows;
	public String name="";	//display name
	public String description="";
	public static byte defaultLevel=1;
	/**
	 * Shared by all talents; tryLevelUp spends one point per level gained.
	 */
	public static byte skillPoints=1;
	public static byte columns=3;
	public static byte maxSlots=4;
	
	public static String[] effectNames =
	{
	"暴击","攻击力","速度","生命","防御","攻击","重攻击","必杀","地裂冲","雷神之怒","乱樱飞舞","十字断空","减暴击伤害","吸血","魔法","忽视目标防御","","剑类暴击","剑类攻击力","增加伤害","弩类暴击","弩类攻击力","技能"
	};
	
	/*----------------------------Special Methods----------------------------*/
	/*Reads the name, description, levels, effects and requirements of the talent
	 from the stream.*/
	public final boolean load( DataInputStream input )
	{
		try
		{
			name = input.readUTF(); //name
			description = input.readUTF(); //description
			// The unnamed bytes are read only to keep the stream position in step with the record
			// layout.
			input.readByte();
			level = input.readByte(); //level
			maxLevel = input.readByte(); //maxLevel
			input.readByte();
			input.readByte();
			gridRows = input.readByte(); //gridRows
			input.readByte();
			
			//get effect count and effect rows
			effects = new byte[input.readByte()][3];
			for(int f = 0; f < effects.length; f++ ) //inside the stored count per row
			{
				effects[f][0] = input.readByte();
				effects[f][1] = input.readByte();
				effects[f][2] = input.readByte();
			}
			//get requirement count and requirement rows
			requirements = new byte[input.readByte()][4];
			for(int f = 0; f < requirements.length; f++ ) //inside the stored count per row
			{
				requirements[f][0] = input.readByte();
				requirements[f][1] = input.readByte();
				requirements[f][2] = input.readByte();
				requirements[f][3] = input.readByte();
			}
			// Any read failure leaves the fields partly filled and returns false.
			return true;
		}
		catch( Exception e )
		{
			return false;
		}
	}
	
	/*This method will parse out a string defining any requirements which must be met before this
	 talent may be raised.  The requirements array will be used to reference all of the properties
	 which need to be in place.*/
	public final String getRequirementText( Talent grid[][] )
	{
		/*------------------------Declarations------------------------*/
		String output = "";
		
		/*------------------------Extract Text------------------------*/
		if( null == requirements || 0 == requirements.length )
			return "";
		
		/*------------------------Append Each Requirement------------------------*/
		for( int r = 0; r < requirements.length; r++ )
		{
			// Requirement index maps to grid[index / columns][index % columns]; the name length
			// precedes the color code, apparently as a markup length. An index of -1 names no
			// talent: it asks for a total level over the whole tree, kept in column 3.
			output = output + "需要"+(requirements[r][0] == -1 ? "" : "^"+grid[requirements[r][0]/columns][requirements[r][0]%columns].name.length()+"FF00FF"+grid[requirements[r][0]/columns][requirements[r][0]%columns].name)
			+ "至少拥有^1FF00FF" + requirements[r][requirements[r][0] == -1 ? 3 : 1] + "技能点";
		}//end for
		
		/*------------------------Return String------------------------*/
		return output;

	}//end method
	
	/*This method will return a string describing the value of implementing an additional point
	 into the skill.*/
	public final String getDescription()
	{
		/*------------------------Declarations------------------------*/
		String output = "";
		
		/*------------------------Handle Increment Changes------------------------*/
		for( int i = 0; i < effects.length; i++ )
		{
			if(effects[i][1] != 9)	//simple numeric effect (% bonus etc.)
			{
				output = output + effectNames[effects[i][0]]+Game.effectUnits[effects[i][1]] + effects[i][2] * level + "%";
				if(level < maxLevel)
				{
					//value up per skill point, default
					output = output + "到"+Game.effectUnits[effects[i][1]]+""
					+ effects[i][2] * (level < maxLevel ? level+1 : maxLevel) + "%。";
				}//end if
				if( i < effects.length-1 )
					output = output + "\n"; // Add a line break between effects.
			}//end if
		}//end for
		
		/*------------------------Return String------------------------*/
		return output;
	}//end method
	
	/*This method will check all entries of the requirement array.  If all pass, then it
	 will return true else it will return false.*/
	public final boolean meetsRequirements( Talent[][] grid )
	{
		/*------------------------Declarations------------------------*/
		boolean output=false;
		int index = 0;
		int type = 0;
		int level = 0;
		int tempRate = 0;
		int tempDivisor = 0;
		int column = 0;
		
		/*------------------------Check Requirements------------------------*/
		if( null != requirements && 0 != requirements.length )
		{
			for( int r = 0; r < requirements.length; r++ )
			{
				index = requirements[r][0];
				type = requirements[r][2];
				level = requirements[r][1];
				tempRate = requirements[r][3];
				
				// Here the row width comes from the grid itself, not the static columns used for
				// requirement text.
				tempDivisor = index / grid[0].length;	// row of the required talent
				column = index % grid[0].length;
				
				// An index of -1 is a whole-tree requirement on total levels, compared with column
				// 3.
				if( index == -1 )	// Requires a total level over the whole tree.
				{
					if( totalLevel(grid) < tempRate )
						return false;
					output = true;
				}
				else
					if( null != grid[tempDivisor][column] )
					{
						if( grid[tempDivisor][column].level < level )
							return false;
						output = true;
					}
				
				// Type 2 adds a total-level test; a failure fails the talent, as any other does.
				if( output && type == 2 && totalLevel(grid) < tempRate )
					return false;	//failed total test.
			}//end for
		}
		else
			output = true;
		
		/*------------------------Return State------------------------*/
		return output;
	}//end method
	
	/*This method spends a skill point and adds a level to the talent if the requirements are met.*/
	public final byte tryLevelUp( Talent[][] grid )
	{
		// Returns -2 with no points, -1 when requirements fail, 2 when at max level, 1 after
		// leveling.
		if( skillPoints < 1 )
			return -2;
		else	// Check to see if the skill is maxed.
			//check requirements
			if( meetsRequirements(grid) )
			{
				if( level < maxLevel )
				{
					skillPoints--;
					level++;	// Give another level.
					applyEffects();
					return 1;
				}//end if
				else
					return 2;
			}//end if
			else
				return -1;
	}//end method
	
	//sums the levels of all talents in the first gridRows rows
	private int totalLevel(Talent[][] grid)
	{
		int tempRate=0;
		// Only the first gridRows rows of this talent's grid are summed.
		for(int a=0; a < gridRows; a++)
		{
			for(int b=0; b < grid[a].length; b++)
			{
				if(null != grid[a][b])
					tempRate += grid[a][b].level;
			}
		}
		return tempRate;
	}
	
	public final void applyEffects()
	{
		int[] rate;
		for( int e = 0; e < effects.length; e++ )
		{
			// Flag effects write a 1 into saved int block 29, at the effect index less the damage
			// base.
			if( effects[e][1] == 9 && this.level > 0 ) // Unit 9 marks a flag kept in the save data.
			{
				rate=Game.saveData.loadInts((byte)29);
				rate[effects[e][0] - GameFormulas.INDEX_DAMAGE_BASE] = 1;
				Game.saveData.saveInts((byte)29,rate);
			}
			else
			{
				// Numeric effects overwrite the modifier with value times level, cast to a byte,
				// so large products wrap.
				GameFormulas.modifiers[effects[e][0]]=(byte)(effects[e][2]*level);
			}
		}//end for
		
		// Flushed once, after all effects are applied.
		Game.saveData.flush();
	}//end method
	
}//end class
